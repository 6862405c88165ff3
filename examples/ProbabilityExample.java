/*
 * Discretizes the weights given after the target, using a Random seeded with 1 so every run draws
 * the same numbers, and prints the weights after the call. It then turns the raw weights into a
 * cumulative distribution and prints its probabilities, with and without point 0.
 */
import com.pb.sawdust.util.probability.AdjustingDiscreteProbabilisticDistribution;
import com.pb.sawdust.util.probability.Discretizer;
import com.pb.sawdust.util.probability.Weight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Discretizes the weights given as arguments to a target sum, then treats the weights as a distribution and removes
 * its first point. Run: java -cp 'target/classes:target/lib/*' examples/ProbabilityExample.java TARGET WEIGHT...
 */
public class ProbabilityExample {
    public static void main(String... args) {
        int target = Integer.parseInt(args[0]);
        List<Weight> weights = new ArrayList<>();
        double[] cumulative = new double[args.length-1];
        double sum = 0.0;
        for (int i = 1; i < args.length; i++) {
            weights.add(new Weight(Double.parseDouble(args[i])));
            // Running total: weights 2, 3 and 5 give 2, 5 and 10, and sum ends at 10.
            cumulative[i-1] = sum += Double.parseDouble(args[i]);
        }
        new Discretizer(new Random(1)).discretize(weights,target);
        System.out.print("discretized to " + target + ":");
        for (Weight weight : weights)
            System.out.print(" " + weight.getWeight());
        System.out.println();

        // Dividing by the total gives 0.2, 0.5 and 1.0. The last entry is set to 1.0 outright, so
        // floating division cannot leave it slightly off.
        for (int i = 0; i < cumulative.length; i++)
            cumulative[i] = i == cumulative.length-1 ? 1.0 : cumulative[i]/sum;
        AdjustingDiscreteProbabilisticDistribution distribution = new AdjustingDiscreteProbabilisticDistribution(cumulative);
        System.out.println("probabilities: " + Arrays.toString(distribution.getDistribution()));
        System.out.println("without point 0: " + Arrays.toString(distribution.removePoints(List.of(0)).getDistribution()));
    }
}
