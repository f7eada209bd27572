package com.zenvolix.lib.abs;

/**
 * An engine service that SystemBootstrap starts: systemReady() once it is created and registered,
 * systemStarted() once every service is ready.
 */
public interface ISystemService {
    /**
     * Runs before any service gets systemStarted.
     */
    void systemReady();

    /**
     * Runs only after every service is ready.
     */
    void systemStarted();
}
