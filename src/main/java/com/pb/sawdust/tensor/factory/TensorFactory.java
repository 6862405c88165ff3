package com.pb.sawdust.tensor.factory;

import com.pb.sawdust.tensor.Tensor;
import com.pb.sawdust.tensor.index.IndexFactory;
import com.pb.sawdust.tensor.read.TensorReader;

/**
 * A {@code TensorFactory} builds tensors from readers. A tensor read with ids for its two dimensions is an
 * {@link com.pb.sawdust.tensor.alias.matrix.id.IdMatrix}.
 */
public interface TensorFactory {
    /**
     * Build a tensor.
     *
     * @param reader the reader providing the tensor's data
     * @param indexFactory the factory making the ids the tensor is indexed with
     * @return the tensor
     */
    <T,I> Tensor<T> tensor(TensorReader<T,I> reader, IndexFactory indexFactory);

    default <T,I> Tensor<T> tensor(TensorReader<T,I> reader) {
        return tensor(reader,new IndexFactory());
    }
}
