package com.pb.sawdust.util.probability;

import com.pb.sawdust.util.Range;

import java.util.Collection;
import java.util.Random;

/**
 * The {@code Discretizer} is a utility class that has methods to discretize collections of {@link Weight weights}.
 * A discrete collection of {@code Weights} is one that has {@link Weight#getWeight() weights} which are all integer
 * values.
 * <p>
 * This class provides three methods for creating discrete sets of {@code Weights} from continuous values.  The first
 * method is {@link #discretize(Collection,int) discretize}, which discretizes the weights and then corrects them
 * to a target sum (the method is equivalent to calling {@link #discretize(Collection) discretize} and
 * {@link #shiftDiscretely(Collection,int) shift} in sequence).  The {@link #shiftDiscretely shift} method simply
 * shifts around randomly-chosen, discrete amounts to match a specified, desired sum.  Finally, {@link #scaleDiscretely scale}
 * scales the sum of the {@code Weights} by a factor and then shifts the weights discretely to match it.
 */
public class Discretizer {

    private final Random random;

    /**
     * Constructor to create a {@code Discretizer} from a given random number generator ({@link java.util.Random}).
     *
     * @param random The random number generator for the discretizer to use.
     */
    public Discretizer(Random random) {
        this.random = random;
    }

    /**
     * Constructor to create a {@code Discretizer} without a predetermined random number generator.  A
     * new {@link java.util.Random} will be created internally.
     */
    public Discretizer() {
        this(new Random());
    }

    /**
     * Discretize a collection of weights so that their sum matches a target value.
     * <p>
     * After the weights are discretized, if the sum does not equal the target value they will be shifted until
     * they do equal that value (using {@link #shiftDiscretely}).
     *
     * @param weights The weights to discretize.
     * @param target The desired (integer) sum of the discretized weights.
     */
    public void discretize(Collection<Weight> weights, int target) {
        // Discretizing first means the shift works on integer-valued weights.
        discretize(weights);
        shiftDiscretely(weights,target);
    }

    /**
     * Discretize a collection of weights.
     * <p>
     * Each weight is split into its integer component and its fractional component.  The weight keeps its integer
     * component, and the rounded sum of the fractional components is handed back out one unit at a time to weights
     * drawn at random by a {@link MonteCarlo} built from the fractional components.  If all weights are already
     * integer valued, they are left unchanged.
     *
     * @param weights The weights to discretize.
     */
    public void discretize(Collection<Weight> weights) {
        int[] bases = new int[weights.size()];
        double[] fractions = new double[weights.size()];
        double fractionSum = 0.0;
        int counter = 0;
        for(Weight weight : weights) {
            // Floor, not truncation, so the fraction is always in [0,1). For example, 2.6 gives 2
            // and 0.6, and -1.3 gives -2 and 0.7.
            int base = (int)Math.floor(weight.getWeight());
            double fraction = weight.getWeight()-base;
            bases[counter] = base;
            fractions[counter++] = fraction;
            fractionSum += fraction;
        }
        // Exact test: any non-zero fraction, however small, goes on to the draw below.
        if(fractionSum == 0.0)
            return; // everything is integer valued; drop out here

        MonteCarlo mc = MonteCarlo.getMonteCarloFromDistribution(fractions,random);
        // For weights 1.4, 2.3 and 0.8, the bases are 1, 2, 0 and the fractions sum to 1.5. That
        // rounds to 2, so two units go to drawn weights and the total is 5. One weight may be
        // drawn more than once.
        for(int iteration : Range.range((int)Math.round(fractionSum)))
            bases[mc.draw()]++;

        // Relies on the collection iterating in the same order as in the first pass.
        counter = 0;
        for(Weight weight : weights)
            weight.setWeight(bases[counter++]);
    }

    /**
     * Shift a collections weights around discretely so that their sum is the given value.
     *
     * @param weights The weights to resolve.
     * @param target The desired (integer) sum of the shifted weights.
     */
    public void shiftDiscretely(Collection<Weight> weights, int target) {
        double[] distribution = new double[weights.size()];
        double sum = 0.0;
        int counter = 0;
        for(Weight weight : weights)
            sum += distribution[counter++] = weight.getWeight();
        // Units still needed to reach the target. It is negative when the weights sum above it.
        int s = target - (int)Math.round(sum);
        // Nothing to do when the sum already rounds to the target. An all-zero set gives no
        // distribution to draw from.
        if(s == 0 || sum == 0.0)
            return;

        MonteCarlo mc = MonteCarlo.getMonteCarloFromDistribution(distribution,random);
        double scale = s < 0 ? -1 : 1;
        // For weights 3, 5, 2 and target 12, s is 2. Two units are added to weights drawn in
        // proportion to their values.
        for(int iteration : Range.range(s))
            distribution[mc.draw()] += scale;

        counter = 0;
        for(Weight weight : weights)
            weight.setWeight(distribution[counter++]);
    }

    /**
     * Scale a collection of weights by a factor.
     * <p>
     * Calculates the initial sum of the weights, multiplies it by the factor, and then uses {@link #shiftDiscretely}
     * to shift the weights to the rounded result.
     *
     * @param weights The weights to scale.
     * @param scale The factor to scale the sum of the weights by.
     */
    public void scaleDiscretely(Collection<Weight> weights, double scale) {
        double sum = 0.0;
        for(Weight weight : weights)
            sum += weight.getWeight();
        // For a sum of 10 and a scale of 1.5, the weights are shifted to a total of 15.
        shiftDiscretely(weights,(int)Math.round(sum*scale));
    }
}
