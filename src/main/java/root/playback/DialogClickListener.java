package root.playback;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Function2 handler;

    /**
     * @param handler the handler invoked on a dialog click
     */
    public DialogClickListener(Function2 handler) {
        this.handler = handler;
    }

    /**
     * @param dialog the dialog that was clicked
     * @param which the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The handler's result must be non-null. A null return fails this check after the handler
        // has already run.
        Object result = handler.invoke(dialog, which);
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
