package au.com.selrenor.android.voucher.adapter;

/**
 * Case indexes used by switches over {@link LoadState}.
 */
public final class VoucherStateSwitchMap {
	/**
	 * Maps each LoadState ordinal to a case number starting at 1. A state left out keeps 0.
	 */
	public static final int[] STATE_CASES = new int[LoadState.values().length];
	public static final int[] FINISHED_STATE_CASES;

	static {
		LoadState empty = LoadState.EMPTY;
		STATE_CASES[empty.ordinal()] = 1;
		STATE_CASES[LoadState.LOADING.ordinal()] = 2;
		LoadState loaded = LoadState.LOADED;
		STATE_CASES[loaded.ordinal()] = 3;
		LoadState failed = LoadState.FAILED;
		STATE_CASES[failed.ordinal()] = 4;
		// LOADING is absent from this table, so it maps to 0.
		FINISHED_STATE_CASES = new int[LoadState.values().length];
		FINISHED_STATE_CASES[loaded.ordinal()] = 1;
		FINISHED_STATE_CASES[empty.ordinal()] = 2;
		FINISHED_STATE_CASES[failed.ordinal()] = 3;
	}
}
