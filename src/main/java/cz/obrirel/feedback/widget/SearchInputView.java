/*
 * An AutoCompleteTextView whose suggestion drop-down can show with an empty query, ignores the
 * first request to close it, and clears focus when back is pressed. Four public flags, set through
 * the setters or directly, steer enoughToFilter, dismissDropDown, onKeyPreIme and replaceText.
 * When back is handled, the view clears focus. If clearOnBackKey allows it, it also closes the
 * drop-down and notifies the SearchInputFocusListener, if one is set.
 */
package cz.obrirel.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class SearchInputView extends AutoCompleteTextView {

    public boolean dropdownVisibleWithoutQuery;
    public boolean allowDismiss;
    public boolean autoReplaceText;
    public boolean clearOnBackKey;

    public SearchInputFocusListener focusListener;

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults: suggestions need the normal threshold, the first dismiss request is ignored, a
        // picked suggestion replaces the text, and back clears everything.
        dropdownVisibleWithoutQuery = false;
        allowDismiss = false;
        autoReplaceText = true;
        clearOnBackKey = true;
    }

    @Override
    public void dismissDropDown() {
        // Only a call made while allowDismiss is true closes the popup. The flag is set true
        // either way, so after construction the first call is ignored and later calls go through
        // until the flag is set false again.
        if (allowDismiss) {
            super.dismissDropDown();
        }
        allowDismiss = true;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Back is handled here only while the view has focus and either the popup is closed or the
        // drop-down may show without a query. Any other case goes to the default handling.
        if ((dropdownVisibleWithoutQuery || !isPopupShowing()) && (keyCode == KeyEvent.KEYCODE_BACK) && hasFocus()) {
            // Taken before clearFocus runs, so a flag change made by focus callbacks does not
            // affect this key press.
            final boolean clearAll = clearOnBackKey;
            clearFocus();
            if (clearAll) {
                dismissDropDown();
                if (focusListener != null) {
                    focusListener.onFocusCleared();
                    // The listener always hears onFocusCleared first, then onDismissed.
                    focusListener.onDismissed();
                }
            }
            // Consumes the key only when the view is disabled. An enabled view lets the back key
            // continue past the IME.
            return !isEnabled();
        } else {
            // Any other key, or back while the popup is open, re-arms dismissal so the default
            // handling can close the popup.
            allowDismiss = true;
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public boolean enoughToFilter() {
        // With dropdownVisibleWithoutQuery set, filtering runs for any text length, even empty.
        // Otherwise, with threshold 2, "a" is not enough and "ab" is.
        return dropdownVisibleWithoutQuery || getText().length() >= getThreshold();
    }

    @Override
    public void replaceText(CharSequence text) {
        // Choosing a suggestion leaves the typed text as it is when the view is disabled or
        // autoReplaceText is false.
        if (isEnabled() && autoReplaceText) {
            super.replaceText(text);
        }
    }

    public void setDropdownVisibleWithoutQuery(boolean dropdownVisibleWithoutQuery) {
        this.dropdownVisibleWithoutQuery = dropdownVisibleWithoutQuery;
    }

    public void setAutoReplaceText(boolean autoReplaceText) {
        this.autoReplaceText = autoReplaceText;
    }

    public void setClearOnBackKey(boolean clearOnBackKey) {
        this.clearOnBackKey = clearOnBackKey;
    }

    public void setOnSearchInputFocusListener(SearchInputFocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Both methods are called together from the back-key path, and only when clearOnBackKey was
     * true at that moment.
     */
    public interface SearchInputFocusListener {
        void onDismissed();

        void onFocusCleared();
    }
}
