package com.pb.sawdust.util.concurrent;

import com.pb.sawdust.calculator.Function1;

import java.util.Iterator;

/**
 * The {@code IteratorAction} is an Action fork/join task which can be used to iterator over an {@code Iterator}
 * in parallel. Note that even if a numerical value is calculated, it is not available as the fork/join steps
 * through the iterator. If the final result, however, can be saved in a variable which can later be accessed, with the
 * value of that variable washed when the action is complete.
 *
 * @param <A> type of value being iterated by underlying {@code Iterator}.
 */
public class IteratorAction<A> extends IteratorTask<A,Void> {
    private static final long serialVersionUID = 2513569434983801137L;

    /**
     * Create a new {@code IteratorAction} with the given {@code Iterator} and {@code Function1}. The
     * function will be used to perform the operation on each value of the {@code Iterator}.
     * @param iterator iterator over input values
     * @param function function to perform on each value in {@code iterator}
     */
    public IteratorAction(Iterator<A> iterator, Function1<A,Void> function) {
        // Results are typed Void, so each value is handled only for the function's side effects
        // and nothing is collected.
        super(iterator,function,false);
    }

    /**
     * Create a new {@code IteratorAction} with the given {@code Iterable} and {@code Function1}. The
     * function will be used to perform the operation on each value of the {@code Iterable}.
     * @param iterable iterable of input values
     * @param function function to perform on each value in {@code iterable}
     */
    public IteratorAction(Iterable<A> iterable, Function1<A,Void> function) {
        // Behaves the same as the Iterator form, taking its values from the Iterable.
        super(iterable,function,false);
    }

    /**
     * Blocks until the action is finished.
     */
    public void waitForCompletion() {
        //make the iterator go through all the tasks
        for (Void v : this);
    }
}
