package com.soldadex.dvpn.network;

/**
 * Called on the main thread when a request made through HttpRequestWrapper ends.
 */
public interface HTTPRequestListener {
    void OnRequestDone(HttpResponseWrapper response);
}
