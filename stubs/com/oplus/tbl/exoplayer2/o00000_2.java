/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A media format. */
public class o00000_2 {
    public int width = -1;
    public int height = -1;
    /** Sample MIME type. */
    @Nullable
    public String OooOoO;
    /** Codecs. */
    @Nullable
    public String OooOoO0;
    /** Bitrate. */
    public int OooOo0O = -1;
    /** Frame rate. */
    public float Oooo0O0 = -1;
    /** Sample rate. */
    public int OoooO00 = -1;
    /** Encoder delay. */
    public int OoooO0O;
    /** Label, which can hold markers such as "FfmpegExtractor". */
    @Nullable
    public String OooOOOo;
    /** Initialization data. */
    public List<byte[]> OooOoo0 = new ArrayList<>();

    public o00000_2() {
    }

    /** A builder that starts from this format. */
    public OooO0O0_2 OooO00o() {
        return new OooO0O0_2(this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof o00000_2)) {
            return false;
        }
        o00000_2 f = (o00000_2) o;
        // Only the sizes of the two initialization-data lists are compared here, so lists with
        // different bytes can still be equal, whereas ExoPlayer's Format compares each entry's
        // bytes.
        return width == f.width && height == f.height && OooOo0O == f.OooOo0O && Oooo0O0 == f.Oooo0O0
                && OoooO00 == f.OoooO00 && OoooO0O == f.OoooO0O && Objects.equals(OooOoO, f.OooOoO)
                && Objects.equals(OooOoO0, f.OooOoO0) && Objects.equals(OooOOOo, f.OooOOOo)
                && OooOoo0.size() == f.OooOoo0.size();
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, OooOoO, OooOoO0, OooOo0O, OoooO00, OoooO0O, OooOOOo);
    }

    @Override
    public String toString() {
        return "Format(" + OooOoO + ", " + OooOoO0 + ", " + OooOOOo + ", " + width + "x" + height + ", " + OoooO00 + ")";
    }

    public static final class OooO0O0_2 {
        private final o00000_2 format = new o00000_2();

        private OooO0O0_2(o00000_2 from) {
            format.width = from.width;
            format.height = from.height;
            format.OooOoO = from.OooOoO;
            format.OooOoO0 = from.OooOoO0;
            format.OooOo0O = from.OooOo0O;
            format.Oooo0O0 = from.Oooo0O0;
            format.OoooO00 = from.OoooO00;
            format.OoooO0O = from.OoooO0O;
            format.OooOOOo = from.OooOOOo;
            format.OooOoo0 = new ArrayList<>(from.OooOoo0);
        }

        /** Sets the initialization data. */
        public OooO0O0_2 OooOOOo(List<byte[]> initializationData) {
            format.OooOoo0 = new ArrayList<>(initializationData);
            return this;
        }

        /** Sets the encoder delay. */
        public OooO0O0_2 OooooOO(int encoderDelay) {
            format.OoooO0O = encoderDelay;
            return this;
        }

        public o00000_2 OooOo00() {
            return new OooO0O0_2(format).format;
        }
    }
}
