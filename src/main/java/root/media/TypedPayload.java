package root.media;

/**
 * A meta that Payload implements.
 */
public interface TypedPayload extends Meta {
}
