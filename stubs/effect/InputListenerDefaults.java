/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package effect;

import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00OO_2;

/** The default bodies of the input listener's methods, which do nothing. */
public class InputListenerDefaults {
    public static void onFrameProcessed(OooOo00_2.OooO0O0_2 listener, o00OO_2 inputTexture) {
    }

    public static void onInputFrameProcessed(OooOo00_2.OooO0O0_2 listener, o00OO_2 inputTexture) {
    }

    public static void onInputSignal(OooOo00_2.OooO0O0_2 listener) {
    }

    public static void onFlush(OooOo00_2.OooO0O0_2 listener) {
    }

    public static void onReadyForInput(OooOo00_2.OooO0O0_2 listener) {
    }

    public static void onReadyToAcceptInputFrame(OooOo00_2.OooO0O0_2 listener) {
    }

    public static void onReady(OooOo00_2.OooO0O0_2 listener) {
    }
}
