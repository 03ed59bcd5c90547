/*
 * Fixed int constants. 0 (_all) is data binding's id for every property at once, and 1 is the item
 * variable.
 */
package au.com.selrenor.android;

/**
 * Variable ids of the data-binding layouts (what the data-binding compiler generates as BR): the
 * hand-written bindings in bindings/ use them in setVariable and notifyPropertyChanged.
 */
public class BR {
    public static final int _all = 0;

    public static final int item = 1;
}
