/*
 * Lets DiffUtil compare two lists and treats a null list as empty. The old item decides the type,
 * and the new item at the other position is cast to that same type. Cuisine and EditorialList
 * match on id. Every other item is cast to Merchant and matches on branchId. For contents,
 * Merchant compares describe().
 */
package au.com.selrenor.android.diff

import androidx.recyclerview.widget.DiffUtil
import au.com.selrenor.android.model.Cuisine
import au.com.selrenor.android.model.EditorialList
import au.com.selrenor.android.merchant.detail.model.Merchant

internal class ItemDiffCallback<T>
constructor(private val oldItems: List<T>?, private val newItems: List<T>?) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItems?.get(oldItemPosition) is Cuisine) {
            return (oldItems[oldItemPosition] as Cuisine).id == (newItems?.get(newItemPosition) as Cuisine).id
        } else if (oldItems?.get(oldItemPosition) is EditorialList) {
            return (oldItems[oldItemPosition] as EditorialList).id == (newItems?.get(newItemPosition) as EditorialList).id
        }

        val oldMerchant = oldItems?.get(oldItemPosition) as Merchant
        val newMerchant = newItems?.get(newItemPosition) as Merchant
        return oldMerchant.branchId == newMerchant.branchId
    }

    override fun getNewListSize(): Int {
        return newItems?.size ?: 0
    }

    override fun getOldListSize(): Int {
        return oldItems?.size ?: 0
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItems?.get(oldItemPosition) is Merchant) {
            return (oldItems[oldItemPosition] as Merchant).describe() == (newItems?.get(newItemPosition) as Merchant).describe()
        }
        // Other items count as unchanged when their toString() texts are equal, and two null items
        // also compare equal.
        return oldItems?.get(oldItemPosition)?.toString() == newItems?.get(newItemPosition)?.toString()
    }
}
