package com.pb.sawdust.tensor;

import com.pb.sawdust.tensor.alias.matrix.id.IdMatrix;

import java.util.Arrays;

/**
 * The {@code TensorUtil} class provides static helper methods for tensors.
 */
public class TensorUtil {
    private TensorUtil() {}

    /**
     * Get a readable form of a matrix: a table, one line a row, headed by its column ids and each row by its id,
     * where it has ids.
     *
     * @param tensor the matrix
     * @return the readable form of {@code tensor}
     * @throws IllegalArgumentException if {@code tensor} does not have two dimensions
     */
    public static String toString(Tensor<?> tensor) {
        int[] dimensions = tensor.getDimensions();
        if (dimensions.length != 2)
            throw new IllegalArgumentException("Only matrices (two dimensions) are written as a table: " + Arrays.toString(dimensions));
        StringBuilder sb = new StringBuilder();
        IdMatrix<?,?> ids = tensor instanceof IdMatrix ? (IdMatrix<?,?>) tensor : null;
        if (ids != null)
            for (Object id : ids.getColumnIds())
                sb.append('\t').append(id);
        sb.append('\n');
        for (int r = 0; r < dimensions[0]; r++) {
            sb.append(ids == null ? "" : ids.getRowIds().get(r));
            for (int c = 0; c < dimensions[1]; c++)
                sb.append('\t').append(tensor.getValue(r,c));
            sb.append('\n');
        }
        return sb.toString();
    }
}
