/*
 * An UpdateListener that is told by a boolean when loading starts or stops.
 */
package root.media;

public interface LoadingListener extends UpdateListener {
    void onLoadingChanged(boolean loading);
}
