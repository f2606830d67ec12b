package root.http;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import root.network.ApiCall;

/**
 * Sends requests off the calling thread and hands each answer to its loader. A request that
 * fails before an answer arrives ends with no callback.
 */
public interface HttpClient {

    Future<?> execute(ApiCall request, HttpLoader loader);

    Future<?> schedule(ApiCall request, HttpLoader loader, long delay, TimeUnit unit);
}
