package cn.quavobex.alib.network;

/**
 * Receives a request's result on the main thread: the parsed @ARequestResult object, or null on failure.
 */
public interface IRequester {
    void callback(Object response);
}
