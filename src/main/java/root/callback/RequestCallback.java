package root.callback;

/**
 * The callback methods invoked from a request.
 */
public interface RequestCallback {

	/**
	 * Called when a request receives some data.
	 *
	 * @param request Request that invoked this method.
	 * @param url     the request URL
	 * @param result  the data returned by the request
	 * @return whether the data was handled
	 */
	public boolean handle(Request request, String url, String result);

	/**
	 * Called when a request was cancelled.
	 *
	 * @return whether the cancellation was handled
	 */
	public boolean cancel();

}
