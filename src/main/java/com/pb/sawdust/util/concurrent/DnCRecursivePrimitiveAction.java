package com.pb.sawdust.util.concurrent;

import java.util.concurrent.RecursiveAction;

/**
 * Holds the divide and conquer fork/join actions with a primitive result.
 */
public class DnCRecursivePrimitiveAction {
    private DnCRecursivePrimitiveAction() {}

    /**
     * A divide and conquer fork/join action, split as in {@link DnCRecursiveAction}, whose result is the sum of the
     * results each part sets with {@link #setResult(double)}.
     */
    public abstract static class DnCRecursiveDoubleAction extends RecursiveAction {
        private static final long serialVersionUID = 1L;

        private final long start;
        private final long length;
        private final DnCRecursiveDoubleAction next;
        private double result;

        public DnCRecursiveDoubleAction(long start, long length) {
            this(start,length,null);
        }

        public DnCRecursiveDoubleAction(long start, long length, DnCRecursiveDoubleAction next) {
            this.start = start;
            this.length = length;
            this.next = next;
        }

        protected abstract void computeAction(long start, long length);

        protected abstract DnCRecursiveDoubleAction getNextAction(long start, long length, DnCRecursiveDoubleAction next);

        protected abstract boolean continueDividing(long length);

        /**
         * Set the result of the part computed in {@link #computeAction(long,long)}.
         *
         * @param result the part's result
         */
        protected void setResult(double result) {
            this.result = result;
        }

        @Override
        protected void compute() {
            long remaining = length;
            DnCRecursiveDoubleAction forked = null;
            while (continueDividing(remaining)) {
                long split = remaining >>> 1;
                remaining -= split;
                forked = getNextAction(start+remaining,split,forked);
                forked.fork();
            }
            computeAction(start,remaining);
            for (; forked != null; forked = forked.next)
                result += forked.getResult();
        }

        /**
         * Wait until the whole action is done, and get its result.
         *
         * @return the sum of the parts' results
         */
        public double getResult() {
            join();
            return result;
        }
    }
}
