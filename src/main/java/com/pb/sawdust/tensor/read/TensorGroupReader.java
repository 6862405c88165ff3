package com.pb.sawdust.tensor.read;

import java.util.List;

/**
 * A {@code TensorGroupReader} provides the named tensors, all of one shape, of a tensor group.
 *
 * @param <T> type of the values held in the tensors
 * @param <I> type of the tensors' ids
 */
public interface TensorGroupReader<T,I> {
    int[] getDimensions();

    List<String> getTensorNames();

    TensorReader<T,I> getTensorReader(String name);
}
