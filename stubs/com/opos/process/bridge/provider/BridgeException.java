package com.opos.process.bridge.provider;

/**
 * Stand-in for the process bridge's error (outside code), with its code.
 */
public class BridgeException extends Exception {
    public static final int CODE_NO_TARGET = 1;
    public static final int CODE_TARGET_FAILED = 2;
    public static final int CODE_CLIENT_DESTROYED = 3;

    private final int code;

    public BridgeException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
