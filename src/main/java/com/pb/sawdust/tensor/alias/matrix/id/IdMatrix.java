package com.pb.sawdust.tensor.alias.matrix.id;

import com.pb.sawdust.tensor.Tensor;

import java.util.List;

/**
 * An {@code IdMatrix} is a two dimensional tensor which carries an id for each of its rows and columns.
 *
 * @param <T> type of the values held in the matrix
 * @param <I> type of the ids
 */
public interface IdMatrix<T,I> extends Tensor<T> {
    List<I> getRowIds();

    List<I> getColumnIds();
}
