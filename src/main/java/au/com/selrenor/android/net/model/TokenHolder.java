/*
 * Carries a token string and a persistent flag. The one-argument constructor leaves persistent at
 * false.
 */
package au.com.selrenor.android.net.model;

public class TokenHolder {
    public String token;
    public boolean persistent = false;

    public TokenHolder(String token) {
        this.token = token;
    }

    public TokenHolder(String token, boolean persistent) {
        this.token = token;
        this.persistent = persistent;
    }
}
