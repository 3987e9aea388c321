package com.pelronor.xutils.exception;

/**
 * Stand-in for the bundled xUtils library: a failed database call.
 */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
