package root.media;

import root.f4.x0;

/**
 * Passes each loaded media item to postMediaItem, which puts it at the front of the main queue.
 */
public final class TaskSetter extends root.cc.i implements root.bc.l<x0, root.tb.l> {
    @Override
    public Object a(Object o) {
        x0 mediaItem = (x0) o;
        Intrinsics.checkNotNullParameter(mediaItem, "p1");
        PlayerController.postMediaItem((PlayerController) this.g, mediaItem);
        return root.tb.l.a;
    }

    public TaskSetter(PlayerController player) {
        super(1, player, PlayerController.class, "setTask", "setTask(Lcom/google/android/exoplayer2/MediaItem;)V", 0);
    }
}
