/*
 * Wraps a bound reference to a MainActivity method as a two-argument Kotlin function. invoke
 * unboxes the button index, and dialogClick checks that the dialog is non-null before forwarding
 * both arguments to MainActivity.onSleepTimerDialogClick.
 */
package root.playback;

import android.content.DialogInterface;

import cz.obrirel.radio.MainActivity;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DialogClickFunction extends FunctionReference implements Function2<DialogInterface, Integer, Unit> {
    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        // which is unboxed here, so a null button index throws before the activity is reached.
        dialogClick(dialog, ((Number) which).intValue());
        return Unit.INSTANCE;
    }

    public DialogClickFunction(MainActivity activity) {
        // Arity 2, with the activity as the bound receiver; the name and JVM signature describe
        // the referenced method.
        super(2, activity, MainActivity.class, "dialogClick", "dialogClick(Landroid/content/DialogInterface;I)V", 0);
    }

    private void dialogClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "p1");
        MainActivity.onSleepTimerDialogClick((MainActivity) receiver, dialog, which);
    }
}
