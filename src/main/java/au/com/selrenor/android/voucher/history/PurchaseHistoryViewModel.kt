/*
 * View model for purchase history: a cached repository view model built with the string
 * "voucher_mine", a PurchaseHistoryProvider and the saved state handle.
 */
package au.com.selrenor.android.voucher.history

import androidx.lifecycle.SavedStateHandle
import au.com.selrenor.android.cache.CachedRepositoryViewModel
import au.com.selrenor.android.model.Voucher

class PurchaseHistoryViewModel(savedStateHandle: SavedStateHandle)
    : CachedRepositoryViewModel<Voucher>("voucher_mine", PurchaseHistoryProvider(), savedStateHandle)
