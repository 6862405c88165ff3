package com.pb.sawdust.util.exceptions;

import java.io.IOException;

/**
 * An unchecked exception wrapping an {@code IOException}.
 */
public class RuntimeIOException extends RuntimeWrappingException {
    private static final long serialVersionUID = 1L;

    public RuntimeIOException(IOException cause) {
        super(cause);
    }
}
