/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.effect;

import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.util.concurrent.Executor;

/** A GL shader program: takes input textures, gives output textures. */
public interface OooOo00_2 {

    /** Input listener: an input frame was processed (OooO00o), a flush finished (OooO0OO), ready for one more input (a). */
    interface OooO0O0_2 {
        void OooO00o(o00OO_2 inputTexture);

        void OooO0OO();

        void a();
    }

    /** Output listener: an output frame is available. */
    interface OooO0OO_2 {
        void OooO0O0(o00OO_2 outputTexture, long presentationTimeUs);
    }

    /** Error listener. */
    interface OooO00o_2 {
        void OooO00o(o00O000_2 e);
    }

    /** Sets the input listener. */
    void OooO0o0(OooO0O0_2 inputListener);

    /** Sets the output listener. */
    void OooO0OO(OooO0OO_2 outputListener);

    /** Sets the error listener. */
    void OooO0O0(Executor executor, OooO00o_2 errorListener);

    /** Queues an input frame. */
    void OooO0Oo(oo0O_2 glObjectsProvider, o00OO_2 inputTexture, long presentationTimeUs);

    /** Releases an output frame. */
    void OooO00o(o00OO_2 outputTexture);

    /** Ends the current input stream. */
    void b();

    /** Flushes. */
    void c();

    /** Releases. */
    void d() throws o00O000_2;
}
