/*
 * Function reference that takes a MediaItem and hands it, with its bound PlayerController, to
 * postMediaItem(), which queues it at the front of the main handler's queue.
 */
package root.media;

import com.google.android.exoplayer2.MediaItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class TaskSetter extends FunctionReferenceImpl implements Function1 {
    @Override
    public Object invoke(Object o) {
        MediaItem mediaItem = (MediaItem) o;
        // A null item fails here, before anything is posted.
        Intrinsics.checkNotNullParameter(mediaItem, "p1");
        PlayerController.postMediaItem((PlayerController) this.receiver, mediaItem);
        return Unit.INSTANCE;
    }

    public TaskSetter(PlayerController player) {
        super(1, player, PlayerController.class, "setTask", "setTask(Lcom/google/android/exoplayer2/MediaItem;)V", 0);
    }
}
