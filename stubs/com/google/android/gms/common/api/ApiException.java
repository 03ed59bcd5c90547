// Stand-in for Play services' ApiException (play-services-base, not served by any registry): the
// failure the other stand-ins hand back, with its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super("Status code " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
