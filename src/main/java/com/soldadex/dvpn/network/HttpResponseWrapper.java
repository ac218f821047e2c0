package com.soldadex.dvpn.network;

import org.json.JSONObject;

/**
 * The outcome of one request: success only for a 2xx answer whose body is a JSON object.
 */
public class HttpResponseWrapper {
    private final boolean apiResponseSuccess;
    private final String httpResponse;
    private final JSONObject jsonResponse;

    HttpResponseWrapper(boolean apiResponseSuccess, String httpResponse, JSONObject jsonResponse) {
        this.apiResponseSuccess = apiResponseSuccess;
        this.httpResponse = httpResponse;
        this.jsonResponse = jsonResponse;
    }

    public boolean isAPIResponseSuccess() {
        return apiResponseSuccess;
    }

    /**
     * The status line or the error on failure, the body on success.
     */
    public String getHTTPResponse() {
        return httpResponse;
    }

    public JSONObject getJSONResponse() {
        return jsonResponse;
    }
}
