package com.pb.sawdust.util;

/**
 * A {@code Filter} marks items: what marking means (keeping or removing the item) is up to its user.
 *
 * @param <T> type of the items
 */
public interface Filter<T> {
    /**
     * @param item the item
     * @return {@code true} if the item is marked
     */
    boolean filter(T item);
}
