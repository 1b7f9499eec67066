/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package params;

import androidx.annotation.NonNull;

public interface ParametersListener {
    void onParametersChanged(@NonNull AudioParameters parameters);
}
