package root.playback;

import android.content.DialogInterface;

import cz.obrirel.radio.MainActivity;
import root.bc.Function2;
import root.cc.FunctionReference;
import root.cc.Intrinsics;
import root.tb.Unit;

/**
 * Function reference to dialogClick on one MainActivity instance, which is held as the receiver.
 */
public final class DialogClickFunction extends FunctionReference implements Function2<DialogInterface, Integer, Unit> {
    @Override
    public Unit invoke(DialogInterface object, Integer tint) {
        // tint is unboxed here, so a null button index throws before the activity is reached.
        source(object, ((Number) tint).intValue());
        return Unit.INSTANCE;
    }

    public DialogClickFunction(MainActivity activity) {
        super(2, activity, MainActivity.class, "dialogClick", "dialogClick(Landroid/content/DialogInterface;I)V", 0);
    }

    private void source(DialogInterface p1, int p2) {
        Intrinsics.checkNotNullParameter(p1, "p1");
        // The dialog must be non-null; the click is forwarded to the sleep timer handler of the
        // bound activity.
        MainActivity.onSleepTimerDialogClick((MainActivity) receiver, p1, p2);
    }
}
