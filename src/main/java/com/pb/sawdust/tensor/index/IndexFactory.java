package com.pb.sawdust.tensor.index;

import com.pb.sawdust.tensor.read.TensorReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code IndexFactory} makes the ids that a tensor is indexed with.
 */
public class IndexFactory {
    /**
     * Get the ids for a tensor read from a reader.
     *
     * @param reader the tensor's reader
     * @param <I> type of the ids
     * @return an unmodifiable list of ids for each dimension, or {@code null} if the reader has no ids
     * @throws IllegalArgumentException if a dimension's ids do not match its size
     */
    public <I> List<List<I>> getIds(TensorReader<?,I> reader) {
        List<List<I>> ids = reader.getIds();
        if (ids == null)
            return null;
        int[] dimensions = reader.getDimensions();
        List<List<I>> index = new ArrayList<List<I>>();
        for (int i = 0; i < dimensions.length; i++) {
            if (ids.get(i).size() != dimensions[i])
                throw new IllegalArgumentException(String.format("Dimension %d has %d ids for size %d",i,ids.get(i).size(),dimensions[i]));
            index.add(List.copyOf(ids.get(i)));
        }
        return List.copyOf(index);
    }
}
