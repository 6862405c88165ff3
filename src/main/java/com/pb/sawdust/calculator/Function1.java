package com.pb.sawdust.calculator;

/**
 * A function of one argument.
 *
 * @param <X> type of the argument
 * @param <Y> type of the result
 */
public interface Function1<X,Y> {
    Y apply(X x);
}
