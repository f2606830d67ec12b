/*
 * Adapts Application.ActivityLifecycleCallbacks to four optional function slots. Start, stop,
 * pause and resume are passed to the matching slot when it is set. Create, destroy and save-state
 * only check their arguments for null. The slots are public and mutable, so they can be filled
 * after registration, and SznStats registers the instance before setting the stop, resume and
 * pause slots.
 */
package root.stats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Each slot stays null until assigned, and a null slot makes its event a no-op.
     */
    public Function1<? super Activity, Unit> onPausedCallback;
    public Function1<? super Activity, Unit> onResumedCallback;
    public Function1<? super Activity, Unit> onStartedCallback;
    public Function1<? super Activity, Unit> onStoppedCallback;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the null check runs; creation is not forwarded anywhere.
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The field is read once into a local, so the null check and the call use the same value
        // even if the slot is replaced in between.
        Function1<? super Activity, Unit> callback = this.onStartedCallback;
        if (callback != null) {
            callback.invoke(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Function1<? super Activity, Unit> callback = this.onStoppedCallback;
        if (callback != null) {
            callback.invoke(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Function1<? super Activity, Unit> callback = this.onPausedCallback;
        if (callback != null) {
            callback.invoke(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Function1<? super Activity, Unit> callback = this.onResumedCallback;
        if (callback != null) {
            callback.invoke(activity);
        }
    }
}
