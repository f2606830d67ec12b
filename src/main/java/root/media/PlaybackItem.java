package root.media;

/**
 * This interface adds no members of its own. It only joins the five trait interfaces.
 */
public interface PlaybackItem extends PlaybackTraits, PlaybackProperties, PlaybackCapabilities, PlaybackFeatures, PlaybackAttributes {
}
