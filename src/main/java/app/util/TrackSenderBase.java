package app.util;

/**
 * Base of the statistics senders; TrackSender adds the static send call.
 */
public abstract class TrackSenderBase {
}
