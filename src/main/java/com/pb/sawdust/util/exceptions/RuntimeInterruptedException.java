package com.pb.sawdust.util.exceptions;

/**
 * An unchecked exception wrapping an {@code InterruptedException}.
 */
public class RuntimeInterruptedException extends RuntimeWrappingException {
    private static final long serialVersionUID = 1L;

    public RuntimeInterruptedException(InterruptedException cause) {
        super(cause);
    }
}
