package com.pb.sawdust.util.probability;

import com.pb.sawdust.util.Range;
import com.pb.sawdust.util.array.ArrayUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * The {@code AdjustingDiscreteProbabilisticDistribution} is a {@link AbstractDiscreteProbabilisticDistribution}
 * that provides access to a search only over a subset of points specified at construction.  Note that this search
 * does not actually remove any point in the underlying cumulative distribution, it only adjusts the probabilities
 * accordingly (as if were removed) and disallow access to the chosen points.
 * <p>
 * The {@link #removePoints} is a convenience method to allow for easy creation of a smaller search.
 *
 * @see AbstractDiscreteProbabilisticDistribution
 * @see DiscreteProbabilisticDistribution
 *
 */
public class AdjustingDiscreteProbabilisticDistribution extends AbstractDiscreteProbabilisticDistribution {
    /**
     * The cumulative array this distribution reads from. It is never written to, so derived
     * distributions can share it.
     */
    private final double[] baseCumulativeDistribution;
    /**
     * Indices into the base array that this distribution exposes. The position in this array is
     * the point number seen by callers.
     */
    private final int[] activeIndices;
    /**
     * The summed base probabilities of the active points, up to and including each position.
     */
    private final double[] activeCumulativeDistribution;
    private final double adjustment;
    private final boolean useAdjustment;

    /**
     * Constructor to create a new {@code AdjustingDiscreteProbabilisticDistribution} from a cumulative distribution.
     * The array's elements must be non-negative and must not decrease, and the last element in the array must be
     * {@code 1}.
     *
     * @param cumulativeDistribution The cumulative distribution to build the {@code AdjustingDiscreteProbabilisticDistribution} from.
     * @throws IllegalArgumentException if the given cumulative distribution is not valid for any reason.
     */
    public AdjustingDiscreteProbabilisticDistribution(double[] cumulativeDistribution) {
        double last = 0.0;
        for(double d : cumulativeDistribution) {
            // Only a decrease is rejected, so equal neighbours are allowed. Starting from 0.0 also
            // rejects a negative first element.
            if(d < last)
                throw new IllegalArgumentException(String.format("Cumulative distribution must be strictly increasing on [0.0,1.0]: ... %f , %f ...",last,d));
            last = d;
        }

        // Exact comparison with no tolerance. An empty array leaves last at 0.0 and is rejected
        // here.
        if(last != 1.0)
            throw new IllegalArgumentException("Final element in cumulative distribution must be 1.0: "+last);

        baseCumulativeDistribution = ArrayUtil.copyArray(cumulativeDistribution);

        activeIndices = new Range(baseCumulativeDistribution.length).getRangeArray();
        activeCumulativeDistribution = baseCumulativeDistribution;
        useAdjustment = false;
        // The full distribution needs no rescaling, so the divisor is never applied.
        adjustment = 1.0;
    }

    private AdjustingDiscreteProbabilisticDistribution(double[] baseCumulativeDistribution, int[] activeIndices) {
        // Stored as given rather than copied; only the public constructor copies.
        this.baseCumulativeDistribution = baseCumulativeDistribution;
        this.activeIndices = activeIndices;
        activeCumulativeDistribution = new double[activeIndices.length];
        double adjustment = 0.0;
        try {
            for(int i : Range.range(activeIndices.length))
                activeCumulativeDistribution[i] = adjustment += getBaseProbability(activeIndices[i]);
        } catch(ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Index out of base cumulative distribution's bounds: "+e.getMessage());
        }
        this.adjustment = adjustment;
        // The division is skipped only when the sum is exactly 1.0.
        useAdjustment = adjustment != 1.0;
        // Rejecting a zero sum keeps getCumulativeValue from dividing by zero. Removing every
        // point also ends here.
        if(activeIndices.length == 0 || adjustment == 0.0)
            throw new IllegalArgumentException("Distribution must have at least one non-zero point.");
    }

    @Override
    public int getLength() {
        return activeIndices.length;
    }

    private double getBaseProbability(int index) {
        return index == 0 ? baseCumulativeDistribution[0] : baseCumulativeDistribution[index] - baseCumulativeDistribution[index-1];
    }

    @Override
    public double getCumulativeValue(int point) {
        checkPoint(point);
        // Without adjustment every removed point had zero probability, so the base cumulative
        // values hold. The last active cumulative value is the adjustment itself, so it gives 1.0.
        return useAdjustment ? activeCumulativeDistribution[point]/adjustment :
                               baseCumulativeDistribution[activeIndices[point]];
    }

    /**
     * Removes some points from the distribution.  This method creates a new distribution with the chosen points
     * removed, and does not change this distribution in any way.
     *
     * @param items The points to remove.
     * @return A new {@code AdjustingDiscreteProbabilisticDistribution} based on this one except with the chosen points removed.
     */
    public AdjustingDiscreteProbabilisticDistribution removePoints(Collection<Integer> items) {
        List<Integer> newActiveItems = new LinkedList<Integer>();
        // Positions run from 0 to getLength()-1. Kept positions are passed on as the base array
        // indices they stand for.
        for(int i : Range.range(activeIndices.length)) {
            // Positions not present in items are kept; out-of-range or duplicate entries in items
            // have no effect.
            if(!items.contains(i))
                newActiveItems.add(activeIndices[i]);
        }

        return new AdjustingDiscreteProbabilisticDistribution(baseCumulativeDistribution,ArrayUtil.toIntArray(newActiveItems));
    }
}
