package audio.render;

import androidx.annotation.NonNull;

import params.AudioParameters;
import params.ParametersListener;

/**
 * Listener to be notified on parameter changes.
 */
public interface OutputFormatListener extends ParametersListener {
    /**
     * @see ParametersListener#onParametersChanged(AudioParameters)
     */
    @Override
    void onParametersChanged(@NonNull AudioParameters parameters);
}
