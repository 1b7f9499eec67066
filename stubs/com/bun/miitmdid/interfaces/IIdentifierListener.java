package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-id SDK's result listener (outside code). The visible code only
 * passes it on, so it has no member here.
 */
public interface IIdentifierListener {
}
