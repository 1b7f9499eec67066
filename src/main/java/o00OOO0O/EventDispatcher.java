package o00OOO0O;

import app.event.LogEvent;
import o00OOO0.Logger;

/**
 * Takes the events that went over their rate: they are not sent, only logged.
 */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(LogEvent log) {
        Logger.warn("EventDispatcher", () -> "over its rate, dropped:" + log);
    }
}
