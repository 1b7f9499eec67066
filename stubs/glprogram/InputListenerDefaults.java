/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package glprogram;

public class InputListenerDefaults extends effect.InputListenerDefaults {
}
