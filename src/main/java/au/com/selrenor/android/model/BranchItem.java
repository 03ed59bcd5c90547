package au.com.selrenor.android.model;

import java.io.Serializable;

/**
 * Base type for items tied to a merchant branch, identified by branchId.
 */
public abstract class BranchItem implements Serializable {
    public long branchId; // the ID of this branch
}
