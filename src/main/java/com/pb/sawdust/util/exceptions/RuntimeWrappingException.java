package com.pb.sawdust.util.exceptions;

/**
 * An unchecked exception wrapping a checked one.
 */
public class RuntimeWrappingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuntimeWrappingException(Exception cause) {
        super(cause);
    }
}
