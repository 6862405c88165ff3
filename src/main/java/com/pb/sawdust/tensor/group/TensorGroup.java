package com.pb.sawdust.tensor.group;

import com.pb.sawdust.tensor.Tensor;

import java.util.Set;

/**
 * A {@code TensorGroup} holds named tensors, all of one shape.
 *
 * @param <T> type of the values held in the tensors
 * @param <I> type of the tensors' ids
 */
public interface TensorGroup<T,I> {
    /**
     * Add a tensor to the group, replacing any tensor of that name.
     *
     * @param name the tensor's name
     * @param tensor the tensor
     * @throws IllegalArgumentException if the tensor's shape is not the group's
     */
    void addTensor(String name, Tensor<T> tensor);

    Set<String> tensorKeySet();

    Tensor<T> getTensor(String name);
}
