package com.pb.sawdust.util.concurrent;

import com.pb.sawdust.calculator.Function1;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;

/**
 * The {@code IteratorTask} is a fork/join task which applies a function to every value of an {@code Iterator}, in
 * parallel on the shared {@link ForkJoinPoolFactory#getForkJoinPool() pool}. Iterating over the task runs it (once),
 * waits for every value, and then hands back each result, in input order, if results are kept.
 *
 * @param <A> type of value being iterated by underlying {@code Iterator}.
 * @param <R> type of the function's result
 */
public class IteratorTask<A,R> extends RecursiveAction implements Iterable<R> {
    private static final long serialVersionUID = 1L;

    private final Iterator<A> iterator;
    private final Function1<A,R> function;
    private final boolean keepResults;
    private final List<R> results = new LinkedList<R>();

    /**
     * @param iterator iterator over input values
     * @param function function to perform on each value in {@code iterator}
     * @param keepResults {@code true} if the function's results are to be handed back by this task's iterator
     */
    public IteratorTask(Iterator<A> iterator, Function1<A,R> function, boolean keepResults) {
        this.iterator = iterator;
        this.function = function;
        this.keepResults = keepResults;
    }

    public IteratorTask(Iterable<A> iterable, Function1<A,R> function, boolean keepResults) {
        this(iterable.iterator(),function,keepResults);
    }

    @Override
    protected void compute() {
        List<ForkJoinTask<R>> tasks = new LinkedList<ForkJoinTask<R>>();
        while (iterator.hasNext()) {
            final A value = iterator.next();
            tasks.add(ForkJoinTask.adapt(() -> function.apply(value)).fork());
        }
        for (ForkJoinTask<R> task : tasks) {
            R result = task.join();
            if (keepResults)
                results.add(result);
        }
    }

    @Override
    public synchronized Iterator<R> iterator() {
        ForkJoinPoolFactory.getForkJoinPool().invoke(this);
        return keepResults ? results.iterator() : Collections.<R>emptyIterator();
    }
}
