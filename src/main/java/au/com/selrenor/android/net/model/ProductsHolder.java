/*
 * Wraps a list of EditorialList values in a public field, keeping the caller's own list rather
 * than a copy.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.EditorialList;

import java.util.ArrayList;

public class ProductsHolder {
    public ArrayList<EditorialList> editorialLists;

    public ProductsHolder(ArrayList<EditorialList> editorialLists) {
        this.editorialLists = editorialLists;
    }
}
