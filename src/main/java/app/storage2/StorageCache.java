/*
 * Buffers string writes in memory and persists them through a KeyHasher on an executor. Two
 * WriteBuffers, plain and secure, each hold a BoundedMap with a dirty mark. put marks the map and
 * queues at most one flush task per buffer; that task clears the mark and writes a copy of the map
 * under the current key. A single separate value follows the same mark-and-flush pattern through
 * pending, saveValue and flushPending. create preloads both maps and the value, and every write to
 * the writer holds the StorageCache lock.
 */
package app.storage2;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import app.files.ListInfo;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class StorageCache {
    /**
     * Storage key used for every write; setKey can change it, and a flush reads it at the moment
     * of writing.
     */
    public String key;
    public final KeyHasher writer;
    public final ExecutorService executor;

    /**
     * The plain and secure buffers differ only in the second BoundedMap limit (1024 against 8192)
     * and in the flag passed to the writer.
     */
    public final WriteBuffer plainCache = new WriteBuffer(false);
    public final WriteBuffer secureCache = new WriteBuffer(true);
    /**
     * The reference is the value itself; the mark means the value has changed since it was last
     * written.
     */
    public final AtomicMarkableReference<String> pending = new AtomicMarkableReference<>(null, false);

    public class WriteBuffer {
        public final boolean secure;
        public final AtomicMarkableReference<BoundedMap> map;
        /**
         * Non-null while a flush is queued; schedule relies on this to keep at most one task per
         * buffer.
         */
        public final AtomicReference<Callable<Void>> pendingTask = new AtomicReference<>(null);

        public WriteBuffer(boolean secure) {
            this.secure = secure;
            BoundedMap initial = new BoundedMap(64, secure ? 8192 : 1024);
            this.map = new AtomicMarkableReference<>(initial, false);
        }

        public Map snapshot() {
            return map.getReference().asMap();
        }

        public final Void runFlush() {
            // Cleared before flushing, so a put that arrives during the write queues a new task
            // and its change is still written.
            pendingTask.set(null);
            flushMap();
            return null;
        }

        public final void schedule() {
            // Only one flush task is queued at a time.
            Callable<Void> task = this::runFlush;
            if (pendingTask.compareAndSet(null, task)) {
                executor.submit(task);
            }
        }

        public final void flushMap() {
            Map copy;
            // The copy is taken and the mark cleared under the buffer lock; the write happens
            // outside that lock, so puts are not held up by storage.
            synchronized (this) {
                copy = null;
                if (map.isMarked()) {
                    copy = map.getReference().asMap();
                    map.set(map.getReference(), false);
                }
            }
            if (copy != null) {
                // Both buffers, flushPending and setKey write under this same lock, so their
                // writes to the writer never interleave.
                synchronized (StorageCache.this) {
                    writer.writeKeyMap(key, copy, secure);
                }
            }
        }

        public boolean put(String key, String value) {
            synchronized (this) {
                // When setEntry returns false, nothing is marked or scheduled and put reports
                // false.
                if (!map.getReference().setEntry(key, value)) return false;
                map.set(map.getReference(), true);
            }
            // Runs outside the lock; it queues nothing if a flush is already pending.
            schedule();
            return true;
        }
    }

    private WriteBuffer getWriteBuffer(boolean secure) {
        return secure ? secureCache : plainCache;
    }

    public StorageCache(String key, ListInfo listInfo, ExecutorService executor) {
        this.key = key;
        this.writer = new KeyHasher(listInfo);
        this.executor = executor;
    }

    /**
     * The constructor makes its own KeyHasher, and this second one is used only to read the
     * initial state. Loaded data stays unmarked, so it is not written back until it changes.
     */
    public static StorageCache create(String key, ListInfo listInfo, ExecutorService executor) {
        KeyHasher hasher = new KeyHasher(listInfo);
        StorageCache cache = new StorageCache(key, listInfo, executor);
        cache.plainCache.map.getReference().setEntries(hasher.readKeys(key, false));
        cache.secureCache.map.getReference().setEntries(hasher.readKeys(key, true));
        cache.pending.set(hasher.readValue(key), false);
        return cache;
    }

    public static String hashKey(String key, ListInfo listInfo) {
        return new KeyHasher(listInfo).readValue(key);
    }

    // ── Snapshots ────────────────────────────────────────────────────────────

    public Map getPlainMap() {
        return plainCache.snapshot();
    }

    public Map getSecureMap() {
        return secureCache.snapshot();
    }

    /** Returns the stored value, or null if none. */
    public String getPending() {
        return pending.getReference();
    }

    public final Object flush() {
        flushPending();
        return null;
    }

    public final void flushPending() {
        boolean doWrite;
        String snapshot;
        // Locks on pending, the same monitor saveValue uses, so reading the mark and clearing it
        // cannot interleave with a save.
        synchronized (pending) {
            doWrite = pending.isMarked();
            if (doWrite) {
                snapshot = getPending();
                pending.set(snapshot, false);
            } else {
                snapshot = null;
            }
        }
        if (doWrite) {
            synchronized (this) {
                writer.writeValue(key, snapshot);
            }
        }
    }

    public boolean putPlain(String key, String value) {
        return plainCache.put(key, value);
    }

    public boolean putSecure(String key, String value) {
        return secureCache.put(key, value);
    }

    public void setKey(String key) {
        synchronized (this) {
            this.key = key;
            Map map = plainCache.snapshot();
            // The current value and the plain map are written under the new key immediately,
            // rather than waiting for the next flush.
            if (getPending() != null) this.writer.writeValue(key, getPending());
            if (!map.isEmpty()) this.writer.writeKeys(key, map);
        }
    }

    public void saveValue(String value) {
        // The value is passed through BoundedMap.sanitize with 1024 before the comparison, so an
        // input that sanitizes to the stored value causes no write.
        String stored = BoundedMap.sanitize(value, 1024);
        synchronized (pending) {
            if (Objects.equals(stored, getPending())) return;
            pending.set(stored, true);
        }
        // One task is submitted per change; a later task finds the mark already cleared by an
        // earlier one and writes nothing.
        executor.submit(this::flush);
    }
}
