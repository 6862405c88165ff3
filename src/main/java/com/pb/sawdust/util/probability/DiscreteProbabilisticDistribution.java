package com.pb.sawdust.util.probability;

/**
 * The {@code DiscreteProbabilisticDistribution} is a probabilistic distribution over a finite set of points.
 * The elements in {@code DiscreteProbabilisticDistribution} are its {@code index}-positions
 * into its cumulative distribution.
 *
 * @see AbstractDiscreteProbabilisticDistribution
 * @see MonteCarlo
 *
 */
public interface DiscreteProbabilisticDistribution {

    /**
     * Get the length of this distribution.  Note that the length of a distribution is the number of discrete points (elements)
     * it can choose from.
     *
     * @return The length of this distribution.
     */
    public int getLength();

    /**
     * Get the cumulative distribution up to the element indicated by {@code point}.
     *
     * @param point The index of the element to return the cumulative distribution up to.  Must be greater than or equal
     *              to {@code 0}, and less than {@code getLength()} (the length of this distribution).
     */
    public double getCumulativeValue(int point);

    /**
     * Get the probability at the element indicated by {@code point}.
     *
     * @param point The index of the element to get the probability of.  Must be greater than or equal
     *              to {@code 0}, and less than {@code getLength()} (the length of this distribution).
     */
    public double getProbability(int point);

    /**
     * Create a cumulative distribution array based on this {@code DiscreteProbabilisticDistribution}.
     *
     * @return The requested distribution array.
     */
    public double[] getCumulativeDistribution();

    /**
     * Create a distribution array based on this {@code DiscreteProbabilisticDistribution}.
     *
     * @return The requested distribution array.
     */
    public double[] getDistribution();
}
