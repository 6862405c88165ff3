package com.pb.sawdust.tensor;

/**
 * A {@code Tensor} is a rectangular array of values with any number of dimensions.
 *
 * @param <T> type of the values held in the tensor
 */
public interface Tensor<T> {
    /**
     * Get the size of each dimension.
     *
     * @return the dimensions of this tensor
     */
    int[] getDimensions();

    /**
     * Get a value.
     *
     * @param indices the value's index in each dimension
     * @return the value at {@code indices}
     */
    T getValue(int... indices);
}
