/*
 * Keeps wallet balance state in a private SharedPreferences file behind a lazily created
 * singleton. All writes share one editor kept for the store's lifetime, so any apply, from clear
 * or setShouldAnimateBalance, also writes every put queued before it.
 */
package au.com.selrenor.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.selrenor.android.App;

public class WalletBalanceStore {

    private static WalletBalanceStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor pendingEditor;

    private WalletBalanceStore() {
        prefs = App.getInstance().getAppContext().getSharedPreferences("WalletBalanceData", Context.MODE_PRIVATE);
    }

    public static synchronized WalletBalanceStore getInstance() {
        if (instance == null) {
            instance = new WalletBalanceStore();
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {
        if (pendingEditor == null) {
            pendingEditor = prefs.edit();
        }
        return pendingEditor;
    }

    /**
     * The balance is stored as a float, so a double read back can lose precision.
     */
    public double getOldBalance() {
        return prefs.getFloat("oldWalletBalance", 0);
    }

    // Not applied here; written out by the next apply() on the shared editor
    public void setOldBalance(double oldBalance) {
        getEditor().putFloat("oldWalletBalance", (float)oldBalance);
    }

    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.apply();
    }

    /**
     * This is an ephemeral flag, read and reset in one step by consumeAnimateFlag()
     */
    private boolean shouldAnimateBalance() {
        return prefs.getBoolean("animateWalletBalance", false);
    }

    public void setShouldAnimateBalance(boolean value) {
        getEditor().putBoolean("animateWalletBalance", value).apply();
    }

    /**
     * Returns true at most once per set: a true flag is reset to false and applied before the
     * method returns.
     */
    public boolean consumeAnimateFlag() {
        if (shouldAnimateBalance()) {
            setShouldAnimateBalance(false);
            return true;
        }
        return false;
    }
}
