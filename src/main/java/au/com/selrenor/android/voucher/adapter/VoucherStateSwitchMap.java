package au.com.selrenor.android.voucher.adapter;

/**
 * Case indexes used by switches over {@link VoucherLoadState}.
 */
public final class VoucherStateSwitchMap {
	/**
	 * Maps each VoucherLoadState ordinal to a case number starting at 1. A state left out keeps 0.
	 */
	public static final int[] STATE_CASES = new int[VoucherLoadState.values().length];
	public static final int[] FINISHED_STATE_CASES;

	static {
		VoucherLoadState empty = VoucherLoadState.EMPTY;
		STATE_CASES[empty.ordinal()] = 1;
		STATE_CASES[VoucherLoadState.LOADING.ordinal()] = 2;
		VoucherLoadState loaded = VoucherLoadState.LOADED;
		STATE_CASES[loaded.ordinal()] = 3;
		VoucherLoadState failed = VoucherLoadState.FAILED;
		STATE_CASES[failed.ordinal()] = 4;
		// LOADING is absent from this table, so it maps to 0.
		FINISHED_STATE_CASES = new int[VoucherLoadState.values().length];
		FINISHED_STATE_CASES[loaded.ordinal()] = 1;
		FINISHED_STATE_CASES[empty.ordinal()] = 2;
		FINISHED_STATE_CASES[failed.ordinal()] = 3;
	}
}
