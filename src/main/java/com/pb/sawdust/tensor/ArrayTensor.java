/*
 * Stores a tensor's values in one flat array in row-major order, built by a factory from a
 * reader's dimensions and value list. When the index factory gives ids, the result is a matrix
 * subclass carrying row and column ids; otherwise it is a plain tensor. Lookups turn the indices
 * into an offset into the flat array.
 */
package com.pb.sawdust.tensor;

import com.pb.sawdust.tensor.alias.matrix.id.IdMatrix;
import com.pb.sawdust.tensor.factory.TensorFactory;
import com.pb.sawdust.tensor.index.IndexFactory;
import com.pb.sawdust.tensor.read.TensorReader;

import java.util.List;
import java.util.Objects;

/**
 * The {@code ArrayTensor} is a tensor which holds its values in an array, in row-major order.
 *
 * @param <T> type of the values held in the tensor
 */
public class ArrayTensor<T> implements Tensor<T> {
    private static final TensorFactory FACTORY = new TensorFactory() {
        @Override
        public <T,I> Tensor<T> tensor(TensorReader<T,I> reader, IndexFactory indexFactory) {
            int[] dimensions = reader.getDimensions();
            Object[] values = reader.getValues().toArray();
            // The value count must equal the product of the dimensions, for example 6 for
            // dimensions {2, 3}.
            int size = 1;
            for (int d : dimensions)
                size *= d;
            if (values.length != size)
                throw new IllegalArgumentException(String.format("Reader has %d values for a tensor of size %d",values.length,size));
            List<List<I>> ids = indexFactory.getIds(reader);
            // A null id list means no ids and a plain tensor; ids need two dimensions, which the
            // matrix constructor checks.
            return ids == null ? new ArrayTensor<T>(dimensions,values) : new ArrayIdMatrix<T,I>(dimensions,values,ids);
        }
    };

    /**
     * Get the factory which builds array tensors.
     *
     * @return the array tensor factory
     */
    public static TensorFactory getFactory() {
        return FACTORY;
    }

    private final int[] dimensions;
    private final Object[] values;

    private ArrayTensor(int[] dimensions, Object[] values) {
        // Dimensions are copied so the caller cannot reshape the tensor; the value array is kept
        // as given.
        this.dimensions = dimensions.clone();
        this.values = values;
    }

    @Override
    public int[] getDimensions() {
        return dimensions.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue(int... indices) {
        if (indices.length != dimensions.length)
            throw new IllegalArgumentException(String.format("%d indices for a tensor of %d dimensions",indices.length,dimensions.length));
        int offset = 0;
        for (int d = 0; d < dimensions.length; d++)
            offset = offset*dimensions[d] + Objects.checkIndex(indices[d],dimensions[d]);
        return (T) values[offset];
    }

    private static class ArrayIdMatrix<T,I> extends ArrayTensor<T> implements IdMatrix<T,I> {
        private final List<List<I>> ids;

        private ArrayIdMatrix(int[] dimensions, Object[] values, List<List<I>> ids) {
            super(dimensions,values);
            if (dimensions.length != 2)
                throw new IllegalArgumentException("Only matrices (two dimensions) may carry ids: " + dimensions.length);
            this.ids = ids;
        }

        @Override
        public List<I> getRowIds() {
            // The first id list holds the row ids, the second the column ids.
            return ids.get(0);
        }

        @Override
        public List<I> getColumnIds() {
            return ids.get(1);
        }
    }
}
