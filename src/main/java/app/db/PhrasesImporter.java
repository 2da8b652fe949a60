/*
 * Reads phrase records from a binary asset and inserts them into the phrases table. The stream
 * starts with a 4-byte magic, a version byte that must be 1 and a varint record count, followed by
 * records of 18 fields each. install reads records in batches of up to 50, binding each batch to a
 * multi-row INSERT OR REPLACE compiled once per row count and cached. VarintReader is the only
 * byte source, decoding base-128 varints and length-prefixed UTF-8 strings; ScratchBuffer holds
 * strings that span a buffer refill. The field order in bindRecords must match getColumnList
 * exactly.
 */
package app.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * PHR2 installer.
 * Asset: data/phrases/db_phrases.dat (default)
 * - Batched multi-row inserts into the phrases table
 */
public abstract class PhrasesImporter {
    public static final byte[] MAGIC = {'P', 'H', 'R', '2'};
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    public static int install(SQLiteDatabase db, Context ctx, String assetPath) throws IOException {
        // A null or empty path falls back to the default asset.
        final String asset = (assetPath != null && !assetPath.isEmpty()) ? assetPath : "data/phrases/db_phrases.dat";
        final AssetManager am = ctx.getAssets();

        // Asset presence check
        try {
            // Opening and closing the asset once makes a missing asset return 0; any later read or
            // format error is thrown as IOException.
            InputStream test = am.open(asset);
            if (test != null) test.close();
        } catch (IOException e) {
            android.util.Log.w("PhrasesHelper", "PHR2 asset not found at " + asset + " (nothing to install)");
            return 0;
        }

        final String cols = getColumnList();

        int total = 0;
        // Keyed by row count; since every batch has 50 rows except possibly the last, at most two
        // statements are compiled.
        final HashMap<Integer, SQLiteStatement> cache = new HashMap<>();
        // One scratch buffer is reused for every string in the import.
        final ScratchBuffer scratch = new ScratchBuffer(4096);

        // A transaction is opened only when the caller has none, so all batches then commit or
        // roll back together.
        final boolean ownTx = !db.inTransaction();

        try (BufferedInputStream in =
                     new BufferedInputStream(am.open(asset), 1 << 20)) {

            if (ownTx) db.beginTransactionNonExclusive();

            // VarintReader keeps its own 1 MiB buffer on top of the buffered stream.
            final VarintReader vr = new VarintReader(in, 1 << 20);

            // Header
            checkMagic(vr);
            int version = vr.readByteOrThrow();
            if (version != 1) throw new IOException("PHR2: unsupported version " + version + " (expected 1)");

            // A count of zero commits the empty transaction and returns 0.
            long nl = vr.readVarint();
            if (nl <= 0) {
                if (ownTx) db.setTransactionSuccessful();
                return 0;
            }
            if (nl > Integer.MAX_VALUE) throw new IOException("PHR2: recordCount too large: " + nl);
            final int N = (int) nl;

            // Multi-row inserts, up to batchMax rows per statement
            int remaining = N;
            // Example: N = 120 gives batches of 50, 50 and 20, compiling a 50-row and a 20-row
            // statement.
            final int batchMax = 50;               // 18*50 = 900 bound values per statement
            while (remaining > 0) {
                final int batch = Math.min(batchMax, remaining);
                final SQLiteStatement ins = getInsertStatement(db, cache, batch, 18, cols);

                // A stream shorter than the count throws EOFException, which skips
                // setTransactionSuccessful so the whole import rolls back.
                bindRecords(ins, vr, batch, scratch, UTF8);

                ins.execute();
                // Clearing the bindings leaves the compiled SQL intact, so the cached statement is
                // reused for the next batch of the same size.
                ins.clearBindings(); // keep compiled SQL same for cache
                total += batch;
                remaining -= batch;
            }

            if (ownTx) db.setTransactionSuccessful();

            android.util.Log.i("PhrasesHelper", "PHR2 install done: " + total + " rows");
            return total;

        } finally {
            // The early return for a zero count also passes through here; endTransaction commits
            // only if the transaction was marked successful, otherwise it rolls back.
            if (ownTx && db.inTransaction()) {
                try { db.endTransaction(); } catch (Exception ignore) {}
            }
            // Cached statements are closed after the transaction ends, on success and on failure
            // alike.
            for (SQLiteStatement s : cache.values()) {
                try { s.close(); } catch (Exception ignore) {}
            }
        }
    }

    /**
     * idx runs on across rows, so row i fills placeholders 18*i+1 through 18*i+18: one varint id,
     * three strings, personnage_id, three strings, eight strings, the audio varint and source.
     */
    public static void bindRecords(SQLiteStatement ins, VarintReader vr, int batch,
            ScratchBuffer scratch, Charset utf8) throws IOException {
        int idx = 1;
        for (int i = 0; i < batch; i++) {
            // _id
            ins.bindLong(idx++, vr.readVarint());

            // kanji_analyse, romaji, format
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));

            // personnage_id — varint stored as string
            ins.bindString(idx++, Long.toString(vr.readVarint()));

            // personnage_nom_en, personnage_nom_fr, alt_level
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));

            // traductions + commentaires + références + thèmes
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            // These eight strings fill meaning_en through theme_fr, in the order of getColumnList.
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
            ins.bindString(idx++, vr.readVarString(utf8, scratch));

            // audio + source
            ins.bindLong(idx++, vr.readVarint());
            ins.bindString(idx++, vr.readVarString(utf8, scratch));
        }
    }

    public static void checkMagic(VarintReader vr) throws IOException {
        for (int i = 0; i < 4; i++) {
            // The cast to byte sign-extends, which makes no difference for the four ASCII magic
            // bytes.
            int b = (int) (byte) vr.readByteOrThrow();
            if (b != MAGIC[i]) throw new IOException("PHR2: invalid magic (expected 'PHR2')");
        }
    }

    /** Colonnes INSERT, dans l’ordre des valeurs liées. */
    public static String getColumnList() {
        // Holds 18 names, matching nCols and the 18 binds per row in bindRecords.
        return "_id,kanji_analyse,romaji,format,personnage_id,personnage_nom_en,personnage_nom_fr,alt_level," +
               "meaning_en,meaning_fr,comment_en,comment_fr,ref_gram,ref_voc,theme_en,theme_fr,audio,source";
    }

    // ---------------- INSERT cache -----------------

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db,
                                                     HashMap<Integer, SQLiteStatement> cache,
                                                     int nRows, int nCols, String cols) {
        SQLiteStatement s = cache.get(nRows);
        if (s != null) return s;

        // The capacity reserves about three characters per placeholder.
        StringBuilder sql = new StringBuilder(64 + nRows * nCols * 3);
        // OR REPLACE makes a row that breaks a unique constraint replace the existing row instead
        // of aborting the import.
        sql.append("INSERT OR REPLACE INTO ").append("phrases")
           .append(" (").append(cols).append(") VALUES ");
        for (int r = 0; r < nRows; r++) {
            if (r > 0) sql.append(',');
            sql.append('(');
            for (int c = 0; c < nCols; c++) {
                if (c > 0) sql.append(',');
                sql.append('?');
            }
            sql.append(')');
        }
        // The compiled statement stays in the cache for later batches of this size and is closed
        // by install.
        s = db.compileStatement(sql.toString());
        cache.put(nRows, s);
        return s;
    }

    // ---------------- VarintReader -----------------

    public static final class VarintReader {
        public final InputStream in;
        public final byte[] buf;
        /**
         * Bytes in buf from pos up to lim are read but not yet consumed.
         */
        public int pos;
        public int lim;

        public VarintReader(InputStream in, int bufSize) {
            this.in = in;
            this.buf = new byte[Math.max(8192, bufSize)];
            this.pos = 0;
            this.lim = 0;
        }

        /**
         * Discards any unconsumed bytes, so it is called only once the buffer is used up or its
         * remainder has been copied; lim stays 0 at end of stream.
         */
        public final void fill() throws IOException {
            pos = 0;
            lim = 0;
            int r = in.read(buf, 0, buf.length);
            if (r > 0) lim = r;
        }

        public int readByte() throws IOException {
            if (pos >= lim) {
                fill();
                // Returns -1 at end of stream; readByteOrThrow turns that into EOFException.
                if (lim == 0) return -1;
            }
            return buf[pos++] & 0xFF;
        }

        public int readByteOrThrow() throws IOException {
            int b = readByte();
            if (b < 0) throw new EOFException("EOF");
            return b;
        }

        /**
         * Little-endian groups of seven bits, the high bit meaning more bytes follow: 0xAC 0x02
         * gives 44 | (2 << 7) = 300. The shift limit allows at most ten bytes.
         */
        public long readVarint() throws IOException {
            long v = 0;
            int shift = 0;
            while (true) {
                int b = readByteOrThrow();
                v |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) break;
                shift += 7;
                if (shift > 63) throw new IOException("Varint too long");
            }
            return v;
        }

        public String readVarString(Charset utf8, ScratchBuffer scratch) throws IOException {
            int n = (int) readVarint();
            // A zero length yields an empty string without reading any payload.
            if (n <= 0) return "";

            // Fast path: entire payload already buffered
            int avail = lim - pos;
            if (n <= avail) {
                // When the whole payload is already buffered, it is decoded straight from buf with
                // no copy.
                String s = new String(buf, pos, n, utf8);
                pos += n;
                return s;
            }

            // Slow path: copy bytes contiguously before decoding
            byte[] dst = scratch.ensureCapacity(n);
            int got = 0;

            // The buffered part is copied to the start of the scratch array before fill discards
            // it.
            if (avail > 0) {
                System.arraycopy(buf, pos, dst, 0, avail);
                got = avail;
                pos = lim;
            }

            while (got < n) {
                fill();
                if (lim == 0) throw new EOFException("EOF while reading vartext payload");
                // Each refill copies only as much as the payload still needs, leaving later bytes
                // in buf for the next read.
                int take = Math.min(n - got, lim - pos);
                System.arraycopy(buf, pos, dst, got, take);
                pos += take;
                got += take;
            }

            // Only the first n bytes are decoded, since the scratch array can be longer and hold
            // bytes from earlier strings.
            return new String(dst, 0, n, utf8);
        }
    }

    // ---------------- ScratchBuffer -----------------

    public static final class ScratchBuffer {
        /**
         * May be replaced by a larger array, so callers use the array that ensureCapacity returns.
         */
        public byte[] data;

        public ScratchBuffer(int initialSize) {
            this.data = new byte[Math.max(256, initialSize)];
        }

        public byte[] ensureCapacity(int need) {
            if (data.length >= need) return data;
            // Capacity doubles until it fits: 4096 with a need of 10000 grows to 8192 and then
            // 16384.
            int newCap = data.length;
            while (newCap < need) newCap <<= 1;
            data = Arrays.copyOf(data, newCap);
            return data;
        }
    }
}
