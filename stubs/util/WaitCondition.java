/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package util;

import android.os.ConditionVariable;

/** A condition that threads wait on until it is opened. */
public class WaitCondition extends ConditionVariable {
}
