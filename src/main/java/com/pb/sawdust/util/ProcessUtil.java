package com.pb.sawdust.util;

import com.pb.sawdust.util.exceptions.RuntimeIOException;

import java.io.IOException;
import java.util.List;

/**
 * The {@code ProcessUtil} class starts external processes.
 */
public class ProcessUtil {
    private ProcessUtil() {}

    /**
     * Start a process whose output and errors show in this process's console.
     *
     * @param command the program and its arguments
     * @return the started process
     */
    public static Process startProcess(List<String> command) {
        try {
            return new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }
}
