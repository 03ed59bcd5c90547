// Part of the stand-in for the app's backend (no such server can be had); see BackendServer.
package backend;

/** A failed call: the HTTP status and the {"code", "message"} body the app's ApiErrorListener reads. */
public class ApiError extends RuntimeException {
    public final int status;
    public final int code;

    public ApiError(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    /** A 400 with a code; the app shows the message unless it handles the code itself. */
    public static ApiError of(int code, String message) {
        return new ApiError(400, code, message);
    }
}
