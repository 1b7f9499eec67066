/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package processor;

import effect.InputListenerDefaults;

public class InputListeners extends InputListenerDefaults {
}
