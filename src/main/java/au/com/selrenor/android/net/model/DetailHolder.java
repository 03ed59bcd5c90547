package au.com.selrenor.android.net.model;

/**
 * No constructor; the strings start as null and id as 0.
 */
public class DetailHolder {
    public String description;
    public String name;
    public int id;
}
