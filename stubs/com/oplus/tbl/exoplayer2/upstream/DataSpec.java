/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import android.net.Uri;

import androidx.annotation.Nullable;

/** Where to read: uri (OooO00o), position (OooO0oO), length (OooO0oo, -1 for unbounded), cache key (OooO). */
public final class DataSpec {

    public final Uri OooO00o;
    public final long OooO0oO;
    public final long OooO0oo;
    @Nullable
    public final String OooO;
    public final int flags;

    DataSpec(Uri uri, long position, long length, @Nullable String key, int flags) {
        this.OooO00o = uri;
        this.OooO0oO = position;
        this.OooO0oo = length;
        this.OooO = key;
        this.flags = flags;
    }

    /** The range that starts offset bytes further on, with the given length. */
    public DataSpec OooO00o(long offset, long length) {
        return new DataSpec(OooO00o, OooO0oO + offset, length, OooO, flags);
    }

    /** The same range at another uri. */
    public DataSpec OooO0O0(Uri uri) {
        return new DataSpec(uri, OooO0oO, OooO0oo, OooO, flags);
    }

    public Builder OooO0o0() {
        return new Builder().OooO0OO(OooO00o).OooO(OooO0oO).OooOO0O(OooO0oo).OooOO0(OooO).OooO0oo(flags);
    }

    @Override
    public String toString() {
        return "DataSpec[" + OooO00o + ", " + OooO0oO + ", " + OooO0oo + ", " + OooO + "]";
    }

    public static final class Builder {
        private Uri uri;
        private long position;
        private long length = -1;
        @Nullable
        private String key;
        private int flags;

        public Builder OooO0OO(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder OooOO0(@Nullable String key) {
            this.key = key;
            return this;
        }

        public Builder OooO(long position) {
            this.position = position;
            return this;
        }

        public Builder OooOO0O(long length) {
            this.length = length;
            return this;
        }

        public Builder OooO0oo(int flags) {
            this.flags = flags;
            return this;
        }

        public DataSpec OooO0oO() {
            if (uri == null) {
                throw new IllegalStateException("The uri must be set.");
            }
            return new DataSpec(uri, position, length, key, flags);
        }
    }
}
