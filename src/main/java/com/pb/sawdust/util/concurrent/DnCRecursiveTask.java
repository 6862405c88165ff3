package com.pb.sawdust.util.concurrent;

import java.util.concurrent.RecursiveTask;

/**
 * The {@code DnCRecursiveTask} is a divide and conquer fork/join task over the indices {@code [start,start+length)},
 * split as in {@link DnCRecursiveAction}. Each part's result comes from {@link #computeTask(long,long)}, and the
 * results are joined pairwise with {@link #joinResults(Object,Object)}, in index order.
 *
 * @param <T> type of the result
 */
public abstract class DnCRecursiveTask<T> extends RecursiveTask<T> {
    private static final long serialVersionUID = 1L;

    private final long start;
    private final long length;
    private final DnCRecursiveTask<T> next;

    public DnCRecursiveTask(long start, long length) {
        this(start,length,null);
    }

    public DnCRecursiveTask(long start, long length, DnCRecursiveTask<T> next) {
        this.start = start;
        this.length = length;
        this.next = next;
    }

    protected abstract T computeTask(long start, long length);

    protected abstract DnCRecursiveTask<T> getNextTask(long start, long length, DnCRecursiveTask<T> next);

    protected abstract boolean continueDividing(long length);

    protected abstract T joinResults(T result1, T result2);

    @Override
    protected T compute() {
        long remaining = length;
        DnCRecursiveTask<T> forked = null;
        while (continueDividing(remaining)) {
            long split = remaining >>> 1;
            remaining -= split;
            forked = getNextTask(start+remaining,split,forked);
            forked.fork();
        }
        T result = computeTask(start,remaining);
        //the last task forked holds the lowest indices
        for (; forked != null; forked = forked.next)
            result = joinResults(result,forked.join());
        return result;
    }

    /**
     * Wait until the whole task is done, and get its result.
     *
     * @return the joined result
     */
    public T getResult() {
        return join();
    }
}
