package unnamed;

import android.database.IContentObserver;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The content service's observer bookkeeping for one virtual user (after AOSP's ContentService
 * ObserverNode/ObserverCollector): observers in a tree of URI segments and the observers a change
 * reaches.
 */
public final class ContentServiceHook {
    private static final String TAG = "ContentServiceHook";
    /**
     * A handle of -1 on either the observer or the target matches every user.
     */
    private static final int USER_ALL = -1;
    private static final int NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS = 1 << 3;

    /**
     * One instance per user id, made on first request and never removed. Access is synchronized on
     * the array itself.
     */
    private static final SparseArray<ContentServiceHook> instances = new SparseArray<>();

    /** The observer tree of this user; it is also the lock of its changes. */
    public final ObserverNode observerRegistry = new ObserverNode("");
    public final Object notifyLock = new Object();

    /**
     * Only getInstance creates one, so each user has a single tree.
     */
    private ContentServiceHook() {
    }

    /**
     * Two threads asking for the same user get the same instance.
     */
    public static ContentServiceHook getInstance(int userId) {
        synchronized (instances) {
            ContentServiceHook hook = instances.get(userId);
            if (hook == null) {
                hook = new ContentServiceHook();
                instances.put(userId, hook);
            }
            return hook;
        }
    }

    /** Nothing to drop: no provider values are cached for a virtual user. */
    public void invalidateCache(int userId, String packageName, Uri uri) {
    }

    /** One URI segment's node: the observers registered at it and the nodes below. */
    public static final class ObserverNode {
        private final String name;
        private final ArrayList<ObserverNode> children = new ArrayList<>();
        private final ArrayList<ObserverEntry> observers = new ArrayList<>();

        ObserverNode(String name) {
            this.name = name;
        }

        private static String getUriSegment(Uri uri, int index) {
            if (uri == null) return null;
            return index == 0 ? uri.getAuthority() : uri.getPathSegments().get(index - 1);
        }

        private static int countUriSegments(Uri uri) {
            return uri == null ? 0 : uri.getPathSegments().size() + 1;
        }

        /**
         * Walks down one segment per call and creates missing nodes. The caller holds the lock
         * later passed on as observersLock, the same lock binderDied takes.
         */
        public void addObserverLocked(Uri uri, int index, IContentObserver observer, boolean notifyForDescendants,
                                      Object observersLock, int uid, int pid, int userHandle) {
            // Every segment is consumed, so the observer is stored on this node. Duplicates are
            // not checked, so registering twice adds two entries.
            if (index == countUriSegments(uri)) {
                observers.add(new ObserverEntry(observer, notifyForDescendants, observersLock, uid, userHandle));
                return;
            }
            String segment = getUriSegment(uri, index);
            // A uri without an authority yields null at index 0 and is rejected.
            if (segment == null) {
                throw new IllegalArgumentException("Invalid Uri (" + uri + ") used for observer");
            }
            for (ObserverNode node : children) {
                if (node.name.equals(segment)) {
                    node.addObserverLocked(uri, index + 1, observer, notifyForDescendants, observersLock, uid, pid,
                            userHandle);
                    return;
                }
            }
            // No child matched, so a new node is appended. Children therefore stay unique by name.
            ObserverNode node = new ObserverNode(segment);
            children.add(node);
            node.addObserverLocked(uri, index + 1, observer, notifyForDescendants, observersLock, uid, pid, userHandle);
        }

        /** Removes [observer] everywhere below; true when this node is left empty. */
        public boolean removeObserverLocked(IContentObserver observer) {
            // i advances only when no child was removed, because a removal shifts the next child
            // into slot i.
            for (int i = 0; i < children.size(); ) {
                if (children.get(i).removeObserverLocked(observer)) {
                    // Prunes a child that the removal left empty.
                    children.remove(i);
                } else {
                    i++;
                }
            }
            // Entries are matched by binder identity, since separate proxy objects may share one
            // binder.
            IBinder binder = observer.asBinder();
            for (int i = 0; i < observers.size(); i++) {
                ObserverEntry entry = observers.get(i);
                if (entry.observer.asBinder() == binder) {
                    observers.remove(i);
                    // Only the first match on each node is removed, with its death link. A
                    // duplicate registration on the same node stays.
                    binder.unlinkToDeath(entry, 0);
                    break;
                }
            }
            // The parent prunes this node when this is true. The root has no parent to prune it.
            return children.isEmpty() && observers.isEmpty();
        }

        private void collectMyObserversLocked(Uri uri, boolean leaf, IContentObserver observer,
                                              boolean observerWantsSelfNotifications, int flags,
                                              int targetUserHandle, ObserverCollector collector) {
            IBinder observerBinder = observer == null ? null : observer.asBinder();
            for (ObserverEntry entry : observers) {
                boolean selfChange = entry.observer.asBinder() == observerBinder;
                // The caller's own observer is skipped unless it asked for its own changes.
                if (selfChange && !observerWantsSelfNotifications) continue;
                // Users match when either side is USER_ALL or both handles are equal.
                if (targetUserHandle == USER_ALL || entry.userHandle == USER_ALL
                        || targetUserHandle == entry.userHandle) {
                    if (leaf) {
                        // At the leaf, the skip flag drops descendant watchers. Observers that
                        // don't watch descendants still hear.
                        if ((flags & NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS) != 0 && entry.notifyForDescendants) continue;
                    } else if (!entry.notifyForDescendants) {
                        continue;
                    }
                    collector.collect(entry.observer, entry.uid, selfChange, uri, flags, targetUserHandle);
                }
            }
        }

        /**
         * Collects along the uri's path from this node. Once past the last segment, segment stays
         * null and every node below is visited as a leaf.
         */
        public void collectObserversLocked(Uri uri, int segmentCount, int index, IContentObserver observer,
                                           boolean observerWantsSelfNotifications, int flags, int targetUserHandle,
                                           ObserverCollector collector) {
            String segment = null;
            if (index >= segmentCount) {
                // The leaf: every observer here hears of the change.
                collectMyObserversLocked(uri, true, observer, observerWantsSelfNotifications, flags,
                        targetUserHandle, collector);
            } else {
                segment = getUriSegment(uri, index);
                // Observers on the way down hear of it only if they watch descendants.
                collectMyObserversLocked(uri, false, observer, observerWantsSelfNotifications, flags,
                        targetUserHandle, collector);
            }
            // A null segment, at or below the changed uri, reaches every child, so observers of
            // uris under it hear too. Otherwise only the child with that name is followed.
            for (ObserverNode node : children) {
                if (segment == null || node.name.equals(segment)) {
                    node.collectObserversLocked(uri, segmentCount, index + 1, observer,
                            observerWantsSelfNotifications, flags, targetUserHandle, collector);
                    // Child names are unique, so the first match is the only one.
                    if (segment != null) break;
                }
            }
        }

        /** A registered observer; it is dropped when its process dies. */
        private final class ObserverEntry implements IBinder.DeathRecipient {
            final IContentObserver observer;
            final int uid;
            final boolean notifyForDescendants;
            final int userHandle;
            private final Object observersLock;

            ObserverEntry(IContentObserver observer, boolean notifyForDescendants, Object observersLock, int uid,
                          int userHandle) {
                this.observer = observer;
                this.notifyForDescendants = notifyForDescendants;
                this.observersLock = observersLock;
                this.uid = uid;
                this.userHandle = userHandle;
                // Links to the observer's binder so the process's death prunes this entry.
                try {
                    observer.asBinder().linkToDeath(this, 0);
                } catch (RemoteException e) {
                    binderDied();
                }
            }

            @Override
            public void binderDied() {
                // Takes the lock the registration was made under, since death notices arrive on a
                // binder thread.
                synchronized (observersLock) {
                    // Removes from the enclosing node and the nodes below it. The enclosing node
                    // stays attached to its parent even if this leaves it empty.
                    removeObserverLocked(observer);
                }
            }
        }
    }

    /** The observers one change reaches, with their URIs grouped per observer and kind of change. */
    public static final class ObserverCollector {
        /**
         * One list per distinct combination of observer binder, uid, self-change, flags and user.
         */
        private final ArrayMap<Key, List<Uri>> collected = new ArrayMap<>();

        private static final class Key {
            final IContentObserver observer;
            final int uid;
            final boolean selfChange;
            final int flags;
            final int userId;

            Key(IContentObserver observer, int uid, boolean selfChange, int flags, int userId) {
                this.observer = observer;
                this.uid = uid;
                this.selfChange = selfChange;
                this.flags = flags;
                this.userId = userId;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof Key)) return false;
                Key other = (Key) o;
                // Observers compare by binder, as in removeObserverLocked, so two proxies of one
                // observer share a key.
                return observer.asBinder() == other.observer.asBinder() && uid == other.uid
                        && selfChange == other.selfChange && flags == other.flags && userId == other.userId;
            }

            @Override
            public int hashCode() {
                // Built on the binder's hash, consistent with equals.
                return ((observer.asBinder().hashCode() * 31 + uid) * 31 + (selfChange ? 1 : 0)) * 31 + flags * 17
                        + userId;
            }
        }

        /**
         * The same key again appends the uri, so one callback carries every uri that reached that
         * observer.
         */
        public void collect(IContentObserver observer, int uid, boolean selfChange, Uri uri, int flags, int userId) {
            Key key = new Key(observer, uid, selfChange, flags, userId);
            List<Uri> uris = collected.get(key);
            if (uris == null) {
                uris = new ArrayList<>();
                collected.put(key, uris);
            }
            uris.add(uri);
        }

        public void dispatch() {
            // One onChangeEtc call per key, with its uris in the order they were collected.
            for (int i = 0; i < collected.size(); i++) {
                Key key = collected.keyAt(i);
                List<Uri> uris = collected.valueAt(i);
                try {
                    key.observer.onChangeEtc(key.selfChange, uris.toArray(new Uri[0]), key.flags, key.userId);
                } catch (RemoteException e) {
                    // A dead observer is only logged here. Its entry is removed by its death
                    // notice.
                    Log.w(TAG, "Found dead observer, removing");
                }
            }
        }
    }
}
