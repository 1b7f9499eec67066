package com.heytap.mspsdk.event;

/**
 * The record of one API call, started when the call begins.
 */
public interface EventData {

    void start();
}
