package com.pb.sawdust.util.probability;

/**
 * The {@code AbstractDiscreteProbabilisticDistribution} provides the probability and array methods of a
 * {@link DiscreteProbabilisticDistribution} from its length and cumulative values.
 */
public abstract class AbstractDiscreteProbabilisticDistribution implements DiscreteProbabilisticDistribution {

    /**
     * Check that a point lies in this distribution.
     *
     * @param point the point to check
     * @throws IllegalArgumentException if {@code point} is less than 0 or not less than {@code getLength()}
     */
    protected void checkPoint(int point) {
        if (point < 0 || point >= getLength())
            throw new IllegalArgumentException(String.format("Point %d out of distribution bounds [0,%d)",point,getLength()));
    }

    @Override
    public double getProbability(int point) {
        checkPoint(point);
        return point == 0 ? getCumulativeValue(0) : getCumulativeValue(point) - getCumulativeValue(point-1);
    }

    @Override
    public double[] getCumulativeDistribution() {
        double[] cumulative = new double[getLength()];
        for (int i = 0; i < cumulative.length; i++)
            cumulative[i] = getCumulativeValue(i);
        return cumulative;
    }

    @Override
    public double[] getDistribution() {
        double[] distribution = new double[getLength()];
        for (int i = 0; i < distribution.length; i++)
            distribution[i] = getProbability(i);
        return distribution;
    }
}
