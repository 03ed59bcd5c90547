package au.com.selrenor.android.net.model;

/**
 * No constructor; the strings start as null and result as 0.
 */
public class DetailHolder {
    public String user;
    public String nonce;
    public int result;
}
