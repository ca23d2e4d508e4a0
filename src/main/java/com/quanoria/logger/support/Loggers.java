package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

/**
 * Logger factories.
 */
public final class Loggers {

    private Loggers() {
    }

    /**
     * Creates a logger that prints to standard output the messages of at least the given level.
     * 
     * @param level
     *            lowest level printed, see {@link ILogger}
     * @param name
     *            prefix of each line
     * @return logger
     */
    public static ILogger createSoLogger(final int level, final String name) {
        return new ILogger() {
            @Override
            public void log(final int messageLevel, final String message, final Throwable error) {
                if (messageLevel < level) {
                    return;
                }
                System.out.println(name + ": " + message);
                if (error != null) {
                    error.printStackTrace(System.out);
                }
            }
        };
    }
}
