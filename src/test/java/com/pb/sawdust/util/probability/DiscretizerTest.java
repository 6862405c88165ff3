/*
 * Checks that Discretizer turns weights into whole numbers with a given total, whether it
 * discretizes, shifts to a total or scales. It also checks that Range counts down and that
 * MonteCarlo draws follow their weights.
 */
package com.pb.sawdust.util.probability;

import com.pb.sawdust.util.Range;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class DiscretizerTest {
    private static List<Weight> weights(double... values) {
        List<Weight> weights = new ArrayList<>();
        for (double value : values)
            weights.add(new Weight(value));
        return weights;
    }

    private static double[] values(List<Weight> weights) {
        return weights.stream().mapToDouble(Weight::getWeight).toArray();
    }

    /**
     * A weight is whole when floor leaves it unchanged, and whole values add up exactly, so the
     * total is compared without tolerance.
     */
    private static void assertDiscrete(List<Weight> weights, double sum) {
        double total = 0.0;
        for (double value : values(weights)) {
            assertEquals(Math.floor(value),value);
            total += value;
        }
        assertEquals(sum,total);
    }

    @Test
    void discretizesShiftsAndScales() {
        Discretizer discretizer = new Discretizer(new Random(7));
        List<Weight> weights = weights(1.25,2.5,0.75);
        // The weights sum to 4.5 and come out as whole numbers totalling 5.
        discretizer.discretize(weights);
        assertDiscrete(weights,5.0);

        weights = weights(1.4,2.3,0.8,3.3);
        // Here weights totalling 7.8 become whole numbers totalling 12.
        discretizer.discretize(weights,12);
        assertDiscrete(weights,12.0);

        weights = weights(3,5,2);
        // The shifted weights total 7; below, scaling the total of 10 by 1.5 gives 15.
        discretizer.shiftDiscretely(weights,7);
        assertDiscrete(weights,7.0);

        weights = weights(3,5,2);
        discretizer.scaleDiscretely(weights,1.5);
        assertDiscrete(weights,15.0);
    }

    @Test
    void integerWeightsAndMatchingTargetsAreLeftAlone() {
        List<Weight> weights = weights(3,0,2);
        new Discretizer().discretize(weights,5);
        assertArrayEquals(new double[] {3,0,2},values(weights));
    }

    @Test
    void rangeCountsDownWhenEndIsBelowStart() {
        // With one argument the range starts at 0 and steps toward the argument, which is
        // excluded.
        assertArrayEquals(new int[] {0,-1,-2},Range.range(-3).getRangeArray());
        List<Integer> values = new ArrayList<>();
        Range.range(5,2).forEach(values::add);
        assertEquals(List.of(5,4,3),values);
    }

    @Test
    void monteCarloDrawsInProportionAndNeverAZeroWeight() {
        MonteCarlo mc = MonteCarlo.getMonteCarloFromDistribution(new double[] {0,1,0,3,0},new Random(3));
        int[] counts = new int[5];
        for (int i = 0; i < 40000; i++)
            counts[mc.draw()]++;
        assertEquals(0,counts[0] + counts[2] + counts[4]);
        // Weights of 1 and 3 mean about 10000 and 30000 of the 40000 draws, so their ratio should
        // be near 3.
        assertEquals(3.0,counts[3]/(double)counts[1],0.15);
        assertNotEquals(0,counts[1]);
    }
}
