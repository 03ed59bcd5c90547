/*
 * Hands out one lock object per id from two static maps shared by every subclass; putIfAbsent
 * followed by get returns the same object to all callers for an id, and entries are never removed.
 */
package au.com.selrenor.android.home;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class KeyedLocks {
    private static ConcurrentMap<Long, Object> fetchLocks = new ConcurrentHashMap<>();
    private static ConcurrentMap<Long, Object> writeLocks = new ConcurrentHashMap<>();

    protected static Object getFetchLock(long id) {
        fetchLocks.putIfAbsent(id, new Object());
        return fetchLocks.get(id);
    }

    protected static Object getWriteLock(long id) {
        writeLocks.putIfAbsent(id, new Object());
        return writeLocks.get(id);
    }
}
