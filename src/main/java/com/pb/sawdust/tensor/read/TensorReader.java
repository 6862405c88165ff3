package com.pb.sawdust.tensor.read;

import java.util.List;

/**
 * A {@code TensorReader} provides the data of a tensor, for a {@link com.pb.sawdust.tensor.factory.TensorFactory} to
 * build the tensor from.
 *
 * @param <T> type of the values held in the tensor
 * @param <I> type of the tensor's ids
 */
public interface TensorReader<T,I> {
    int[] getDimensions();

    /**
     * Get the ids of the tensor.
     *
     * @return one list of ids for each dimension, or {@code null} if the tensor has no ids
     */
    List<List<I>> getIds();

    /**
     * Get the values of the tensor, in row-major order (the last index varying fastest).
     *
     * @return the tensor's values
     */
    List<T> getValues();
}
