/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package util;

import android.os.ConditionVariable;

/** A condition that threads wait on until it is opened. */
public class WaitCondition extends ConditionVariable {
}
