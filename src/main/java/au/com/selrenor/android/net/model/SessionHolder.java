/*
 * Final class holding one AccountManager reference in a final field named session.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.data.AccountManager;

public final class SessionHolder {
    public final AccountManager session;

    public SessionHolder(AccountManager session) {
        this.session = session;
    }
}
