package root.network;

import root.http.HttpLoader;

/**
 * Receives the answer of a call sent through RequestQueue.
 */
public interface ResponseListener extends HttpLoader {
}
