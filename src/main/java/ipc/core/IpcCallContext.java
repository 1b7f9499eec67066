package ipc.core;

/**
 * The IPC call that routes are filtered for.
 */
public class IpcCallContext {
}
