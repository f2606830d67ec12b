/*
 * Kotlin predicate that is true exactly when its argument is a TextView; a null argument gives
 * false, and one shared instance is kept.
 */
package root.playback;

import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TextViewPredicate extends Lambda implements Function1<Object, Boolean> {
    public static final TextViewPredicate INSTANCE = new TextViewPredicate();

    public Boolean invoke(Object object) {
        return object instanceof TextView;
    }

    public TextViewPredicate() {
        super(1);
    }
}
