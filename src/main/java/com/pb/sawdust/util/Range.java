package com.pb.sawdust.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The {@code Range} class is an {@code Iterable} over a sequence of consecutive integers, from a start (inclusive) to
 * an end (exclusive). If the end is less than the start, the range counts down: {@code range(-3)} gives 0, -1, -2.
 */
public class Range implements Iterable<Integer> {
    private final int start;
    private final int end;
    private final int step;

    /**
     * Constructor for a range from {@code start} (inclusive) to {@code end} (exclusive).
     *
     * @param start the first value of the range
     * @param end the value just past the last value of the range
     */
    public Range(int start, int end) {
        this.start = start;
        this.end = end;
        step = end < start ? -1 : 1;
    }

    /**
     * Constructor for a range from 0 (inclusive) to {@code end} (exclusive).
     *
     * @param end the value just past the last value of the range
     */
    public Range(int end) {
        this(0,end);
    }

    public static Range range(int end) {
        return new Range(end);
    }

    public static Range range(int start, int end) {
        return new Range(start,end);
    }

    /**
     * Get the values of this range as an array, in iteration order.
     *
     * @return the values of this range
     */
    public int[] getRangeArray() {
        int[] values = new int[Math.abs(end - start)];
        for (int i = 0; i < values.length; i++)
            values[i] = start + i*step;
        return values;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next = start;

            @Override
            public boolean hasNext() {
                return next != end;
            }

            @Override
            public Integer next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                int value = next;
                next += step;
                return value;
            }
        };
    }
}
