package com.pb.sawdust.util.array;

import java.util.Collection;

/**
 * The {@code ArrayUtil} class provides static helper methods for arrays.
 */
public class ArrayUtil {
    private ArrayUtil() {}

    public static double[] copyArray(double[] array) {
        return array.clone();
    }

    public static int[] copyArray(int[] array) {
        return array.clone();
    }

    /**
     * Convert a collection of integers to an array, in the collection's iteration order.
     *
     * @param collection the integers
     * @return an array holding the integers in {@code collection}
     */
    public static int[] toIntArray(Collection<Integer> collection) {
        int[] array = new int[collection.size()];
        int counter = 0;
        for (int i : collection)
            array[counter++] = i;
        return array;
    }
}
