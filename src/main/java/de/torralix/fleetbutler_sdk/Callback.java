package de.torralix.fleetbutler_sdk;

import org.json.JSONObject;

/**
 * Result of an {@link Api} request, delivered on the main thread: exactly one of
 * {@link #success} or {@link #failure}, then {@link #finished}. All methods do nothing by default.
 */
public class Callback<T> {

    public enum Error {
        /** The request did not reach the backend (no network, timeout). */
        NO_CONNECTION,
        /** HTTP 401. */
        NOT_AUTHENTICATED,
        /** HTTP 404, also a wrong login or an invalid token. */
        NOT_FOUND,
        /** Any other HTTP 4xx: the backend refused the request, with its reason in the body. */
        VALIDATION_FAILED,
        /** Any other failure. */
        UNKNOWN
    }

    public Callback() {}

    public void success(T data) {}

    /**
     * @param errorResponse the error body as JSON object, or null if it was empty or not JSON
     */
    public void failure(Error error, JSONObject errorResponse) {}

    public void finished() {}
}
