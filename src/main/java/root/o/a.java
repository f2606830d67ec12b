package root.o;

import android.annotation.SuppressLint;
import android.content.Intent;

/**
 * Turns an activity result code and its Intent into an output of type O.
 */
public abstract class a<I, O> {
    @SuppressLint({"UnknownNullness"})
    public abstract O a(int resultCode, Intent intent);
}
