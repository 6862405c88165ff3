package com.pb.sawdust.util.probability;

import java.util.Arrays;
import java.util.Random;

/**
 * The {@code MonteCarlo} class draws points from a discrete distribution, each point with a probability in
 * proportion to its weight.
 */
public class MonteCarlo {
    private final double[] cumulativeWeights;
    private final Random random;

    private MonteCarlo(double[] cumulativeWeights, Random random) {
        this.cumulativeWeights = cumulativeWeights;
        this.random = random;
    }

    /**
     * Get a {@code MonteCarlo} drawing from a set of weights. The weights must be non-negative, with a positive
     * sum; they need not sum to 1.
     *
     * @param weights the weight of each point
     * @param random the random number generator for the draws
     * @return a {@code MonteCarlo} drawing from {@code weights}
     */
    public static MonteCarlo getMonteCarloFromDistribution(double[] weights, Random random) {
        double[] cumulative = new double[weights.length];
        double sum = 0.0;
        for (int i = 0; i < weights.length; i++)
            cumulative[i] = sum += weights[i];
        return new MonteCarlo(cumulative,random);
    }

    /**
     * Draw a point.
     *
     * @return the index of the point drawn
     */
    public int draw() {
        double value = random.nextDouble()*cumulativeWeights[cumulativeWeights.length-1];
        //the first point whose cumulative weight passes the value; a zero weight never passes it
        int point = Arrays.binarySearch(cumulativeWeights,value);
        point = point < 0 ? -point-1 : point+1;
        while (cumulativeWeights[point] <= value)
            point++;
        return point;
    }
}
