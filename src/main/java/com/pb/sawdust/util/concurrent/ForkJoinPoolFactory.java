package com.pb.sawdust.util.concurrent;

import java.util.concurrent.ForkJoinPool;

/**
 * The {@code ForkJoinPoolFactory} hands out the fork/join pool shared by the whole program.
 */
public class ForkJoinPoolFactory {
    private static final ForkJoinPool POOL = new ForkJoinPool();

    private ForkJoinPoolFactory() {}

    /**
     * Get the shared fork/join pool. Its parallelism is the number of available processors.
     *
     * @return the shared fork/join pool
     */
    public static ForkJoinPool getForkJoinPool() {
        return POOL;
    }
}
