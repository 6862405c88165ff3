/*
 * Checks AdjustingDiscreteProbabilisticDistribution, which is built from cumulative values and can
 * drop points. Dropping points rescales the rest to sum to 1 in a new distribution and leaves the
 * original unchanged. The last case checks the cumulative values, positions and removals it
 * rejects.
 */
package com.pb.sawdust.util.probability;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AdjustingDiscreteProbabilisticDistributionTest {
    private static final double DELTA = 1e-12;

    @Test
    void removesPointsOnceAndAgain() {
        AdjustingDiscreteProbabilisticDistribution distribution =
                new AdjustingDiscreteProbabilisticDistribution(new double[] {0.1,0.3,0.6,1.0});
        assertArrayEquals(new double[] {0.1,0.2,0.3,0.4},distribution.getDistribution(),DELTA);
        assertEquals(0.6,distribution.getCumulativeValue(2));

        AdjustingDiscreteProbabilisticDistribution once = distribution.removePoints(List.of(1));
        // Removing point 1 (0.2) leaves 0.1, 0.3 and 0.4, which sum to 0.8; dividing each by 0.8
        // gives 0.125, 0.375 and 0.5.
        assertArrayEquals(new double[] {0.125,0.375,0.5},once.getDistribution(),DELTA);
        assertArrayEquals(new double[] {0.125,0.5,1.0},once.getCumulativeDistribution(),DELTA);
        assertEquals(1.0,once.getCumulativeValue(2));

        //positions of the reduced distribution: removing 0 leaves the base points 2 and 3
        AdjustingDiscreteProbabilisticDistribution twice = once.removePoints(List.of(0));
        assertArrayEquals(new double[] {0.3/0.7,0.4/0.7},twice.getDistribution(),DELTA);
        assertEquals(1.0,twice.getCumulativeValue(1));
        assertArrayEquals(new double[] {0.1,0.2,0.3,0.4},distribution.getDistribution(),DELTA);
    }

    @Test
    void removingOnlyZeroProbabilityPointsKeepsTheCumulativeValues() {
        AdjustingDiscreteProbabilisticDistribution distribution =
                new AdjustingDiscreteProbabilisticDistribution(new double[] {0.5,0.5,1.0}).removePoints(List.of(1));
        assertArrayEquals(new double[] {0.5,1.0},distribution.getCumulativeDistribution());
    }

    @Test
    void rejectsInvalidDistributionsPointsAndRemovals() {
        // The cumulative values fall from 0.5 to 0.4 here, and in the next case they end at 0.9
        // rather than 1.0.
        assertThrows(IllegalArgumentException.class,() -> new AdjustingDiscreteProbabilisticDistribution(new double[] {0.5,0.4,1.0}));
        assertThrows(IllegalArgumentException.class,() -> new AdjustingDiscreteProbabilisticDistribution(new double[] {0.5,0.9}));
        AdjustingDiscreteProbabilisticDistribution distribution = new AdjustingDiscreteProbabilisticDistribution(new double[] {0.0,1.0});
        // With two points, only positions 0 and 1 are valid.
        assertThrows(IllegalArgumentException.class,() -> distribution.getProbability(2));
        assertThrows(IllegalArgumentException.class,() -> distribution.getCumulativeValue(-1));
        // Point 1 carries all the probability, so removing it would leave only a point of
        // probability 0.
        assertThrows(IllegalArgumentException.class,() -> distribution.removePoints(List.of(1)));
    }
}
