package root.network;

/**
 * One request to a server: where it goes and how it is sent.
 */
public interface ApiCall {

    String getUrl();

    /**
     * 1 sends a GET, 2 a POST with the body of a {@link GraphqlQuery}.
     */
    int getRequestType();
}
