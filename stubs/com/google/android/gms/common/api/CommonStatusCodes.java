// Stand-in for Play services' CommonStatusCodes (play-services-base, not served by any registry):
// the status codes the app and the other stand-ins use.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;
    public static final int CANCELED = 16;

    protected CommonStatusCodes() {
    }
}
