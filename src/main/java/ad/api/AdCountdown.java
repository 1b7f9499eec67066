/*
 * Contract for a countdown ad whose timing the caller drives: it can be started, paused, resumed
 * or dismissed.
 */
package ad.api;

import loader.BaseAdLoader;

public interface AdCountdown extends BaseAdLoader {
    boolean isReady();

    void show();

    void pause();

    void resume();

    void setDuration(long time);

    boolean isFinished();

    void dismiss();

    void start();
}
