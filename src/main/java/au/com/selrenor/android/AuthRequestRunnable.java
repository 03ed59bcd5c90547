/*
 * When run, sends the auth request a RecaptchaSuccessListener holds, through its activity's
 * sendAuthRequest, using the listener's type and params.
 */
package au.com.selrenor.android;

class AuthRequestRunnable implements Runnable {
    final RecaptchaSuccessListener listener;

    AuthRequestRunnable(RecaptchaSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Always sends with switchAccount false. The params already hold the reCAPTCHA token.
        listener.authActivity.sendAuthRequest(listener.type, listener.params, false);
    }
}
