package com.pb.sawdust.tensor.read;

import com.pb.sawdust.tensor.factory.TensorFactory;
import com.pb.sawdust.util.exceptions.RuntimeWrappingException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@code SerializedTensorReader} reads a tensor written by
 * {@link com.pb.sawdust.tensor.write.SerializedTensorWriter} from an object stream.
 */
public class SerializedTensorReader {
    private SerializedTensorReader() {}

    /**
     * Read a tensor from a stream.
     *
     * @param factory the factory building the tensor
     * @param in the stream to read from
     * @param <T> type of the values held in the tensor
     * @param <I> type of the tensor's ids
     * @param <R> type of the tensor ({@code IdMatrix} for a matrix written with ids)
     * @return the tensor
     * @throws IOException if the stream cannot be read
     */
    @SuppressWarnings("unchecked")
    public static <T,I,R> R deserializeTensor(TensorFactory factory, ObjectInputStream in) throws IOException {
        try {
            final int[] dimensions = (int[]) in.readObject();
            final List<List<I>> ids = (List<List<I>>) in.readObject();
            long size = 1;
            for (int d : dimensions)
                size *= d;
            final List<T> values = new ArrayList<T>();
            for (long i = 0; i < size; i++)
                values.add((T) in.readObject());
            return (R) factory.tensor(new TensorReader<T,I>() {
                @Override
                public int[] getDimensions() {
                    return dimensions;
                }

                @Override
                public List<List<I>> getIds() {
                    return ids;
                }

                @Override
                public List<T> getValues() {
                    return values;
                }
            });
        } catch (ClassNotFoundException e) {
            throw new RuntimeWrappingException(e);
        }
    }
}
