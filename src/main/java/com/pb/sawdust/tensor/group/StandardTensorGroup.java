package com.pb.sawdust.tensor.group;

import com.pb.sawdust.tensor.Tensor;
import com.pb.sawdust.tensor.factory.TensorFactory;
import com.pb.sawdust.tensor.index.IndexFactory;
import com.pb.sawdust.tensor.read.TensorGroupReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The {@code StandardTensorGroup} holds its tensors by name, in the order they were added.
 *
 * @param <T> type of the values held in the tensors
 * @param <I> type of the tensors' ids
 */
public class StandardTensorGroup<T,I> implements TensorGroup<T,I> {
    private final int[] dimensions;
    private final Map<String,Tensor<T>> tensors = new LinkedHashMap<String,Tensor<T>>();

    /**
     * Constructor for an empty group.
     *
     * @param dimensions the shape of the group's tensors
     */
    public StandardTensorGroup(int[] dimensions) {
        this.dimensions = dimensions.clone();
    }

    /**
     * Constructor for a group holding every tensor of a group reader.
     *
     * @param reader the group reader
     * @param factory the factory building the tensors
     * @param indexFactory the factory making the ids the tensors are indexed with
     */
    public StandardTensorGroup(TensorGroupReader<T,I> reader, TensorFactory factory, IndexFactory indexFactory) {
        this(reader.getDimensions());
        for (String name : reader.getTensorNames())
            addTensor(name,factory.tensor(reader.getTensorReader(name),indexFactory));
    }

    @Override
    public void addTensor(String name, Tensor<T> tensor) {
        if (!Arrays.equals(dimensions,tensor.getDimensions()))
            throw new IllegalArgumentException(String.format("Tensor %s has dimensions %s, group has %s",name,Arrays.toString(tensor.getDimensions()),Arrays.toString(dimensions)));
        tensors.put(name,tensor);
    }

    @Override
    public Set<String> tensorKeySet() {
        return Collections.unmodifiableSet(tensors.keySet());
    }

    @Override
    public Tensor<T> getTensor(String name) {
        return tensors.get(name);
    }
}
