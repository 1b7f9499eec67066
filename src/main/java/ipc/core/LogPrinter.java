/*
 * Sink that IpcLogger writes each message chunk to, with an Android log priority.
 */
package ipc.core;

public interface LogPrinter {
    /**
     * IpcLogger ignores the returned value.
     */
    int println(int priority, String tag, String msg);
}
