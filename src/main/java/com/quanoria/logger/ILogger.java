package com.quanoria.logger;

/**
 * Logger of the client library.
 */
public interface ILogger {

    int DEBUG = 0;

    int INFO  = 1;

    int ERROR = 2;

    /**
     * @param level
     *            one of DEBUG, INFO, ERROR
     * @param message
     * @param error
     *            may be null
     */
    void log(int level, String message, Throwable error);
}
