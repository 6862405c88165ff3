package com.pb.sawdust.util.concurrent;

import java.util.concurrent.RecursiveAction;

/**
 * The {@code DnCRecursiveAction} is a divide and conquer fork/join action over the indices
 * {@code [start,start+length)}. While {@link #continueDividing(long)} holds, the upper half of what is left is split
 * off as a new action (from {@link #getNextAction(long,long,DnCRecursiveAction)}) and forked; the rest is computed
 * with {@link #computeAction(long,long)}, and then the forked actions are joined.
 */
public abstract class DnCRecursiveAction extends RecursiveAction {
    private static final long serialVersionUID = 1L;

    private final long start;
    private final long length;
    private final DnCRecursiveAction next;

    /**
     * Constructor for the top level action.
     *
     * @param start the first index
     * @param length the number of indices
     */
    public DnCRecursiveAction(long start, long length) {
        this(start,length,null);
    }

    /**
     * Constructor for an action split off from another.
     *
     * @param start the first index
     * @param length the number of indices
     * @param next the action forked before this one, to be joined after it
     */
    public DnCRecursiveAction(long start, long length, DnCRecursiveAction next) {
        this.start = start;
        this.length = length;
        this.next = next;
    }

    protected abstract void computeAction(long start, long length);

    protected abstract DnCRecursiveAction getNextAction(long start, long length, DnCRecursiveAction next);

    protected abstract boolean continueDividing(long length);

    @Override
    protected void compute() {
        long remaining = length;
        DnCRecursiveAction forked = null;
        while (continueDividing(remaining)) {
            long split = remaining >>> 1;
            remaining -= split;
            forked = getNextAction(start+remaining,split,forked);
            forked.fork();
        }
        computeAction(start,remaining);
        for (; forked != null; forked = forked.next)
            forked.join();
    }

    /**
     * Wait until the whole action is done.
     */
    public void getResult() {
        join();
    }
}
