/*
 * Shows a download state as a word and a background colour taken from two parallel resource arrays
 * at the same index. In state 3 it can replace the word with a percent while progress is
 * determinate.
 */
package cz.obrirel.radio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cz.obrirel.radio.R;
import root.gb.DownloadStateView;
import root.gb.DownloadProgressView;

/**
 * The download button of a podcast row: a word and a colour for each state, and the percent while
 * downloading.
 */
public class DownloadButton extends AppCompatTextView implements DownloadStateView, DownloadProgressView {
    private int state;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting in state 1 means a freshly inflated button already shows the first word and
        // colour.
        setState(1);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
        // Clamps the raw state into 1..4 before indexing, so 0 uses the first entry and 7 the
        // fourth, while the field keeps the raw value.
        int index = Math.max(1, Math.min(4, state)) - 1;
        setText(getResources().getStringArray(R.array.download_button_states)[index]);
        TypedArray colors = getResources().obtainTypedArray(R.array.download_button_colors);
        setBackgroundColor(colors.getColor(index, 0));
        colors.recycle();
    }

    @Override
    public void setProgress(boolean indeterminate, int percent) {
        // A percent is shown only in state 3; any later setState call puts the state's word back.
        if (state == 3 && !indeterminate) {
            setText(getResources().getString(R.string.download_button_progress, percent));
        }
    }
}
