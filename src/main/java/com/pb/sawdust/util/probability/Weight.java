package com.pb.sawdust.util.probability;

/**
 * A {@code Weight} holds a value that the {@link Discretizer} can read and change.
 */
public class Weight {
    private double weight;

    public Weight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
