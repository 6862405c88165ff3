/*
 * Times single-threaded and fork/join versions of four workloads against each other: a dot
 * product, a utility matrix with row-wise exponential normalization, sorting ints by sorting
 * blocks and merging them, and launching external processes. Each fork/join variant builds a
 * divide-and-conquer task over a flat index range starting at 0, submits it to one shared pool,
 * and calls getResult before reading its output. Subclasses supply the leaf work (computeAction or
 * computeTask), a factory for sub-range tasks (getNextAction or getNextTask) and a split test
 * (continueDividing). main runs each benchmark ten times and prints only the last repeat.
 */
package com.pb.sawdust.util.concurrent;

import com.pb.sawdust.util.ThreadTimer;
import com.pb.sawdust.util.annotations.Transient;
import com.pb.sawdust.util.array.ArrayUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicLongArray;

import static com.pb.sawdust.util.Range.range;
import static java.lang.Double.doubleToLongBits;
import static java.lang.Double.longBitsToDouble;
import static java.lang.Math.exp;
import static java.util.Arrays.copyOfRange;

/**
 * This file is used to test the performance of the fork/join paradigm.
 *
 */
@Transient
public class ForkJoinExamples {
    /**
     * Static, so every instance and every task submitted by this class runs on the same pool
     * returned by the factory.
     */
    private static final ForkJoinPool pool = ForkJoinPoolFactory.getForkJoinPool();

    public ForkJoinExamples() {
        System.out.println("Parallelism: " + pool.getParallelism());
    }

    /**
     * Computes result[i][j] as the sum over k of coefficients[j][k]*variables[i][k], so rows are
     * observations and columns are coefficient sets. The coefficient row length drives k, so each
     * variables row must be at least that long. Example: variables row [1,2] with coefficient row
     * [3,4] gives 1*3+2*4 = 11.
     */
    public double[][] calculateUtilitiesST(final double[][] coefficients, final double[][] variables) {
        double[][] result = new double[variables.length][coefficients.length];
        for (int i : range(result.length)) {
            for (int j : range(coefficients.length)) {
                double r = 0;
                for (int k : range(coefficients[j].length)) {
                    r += coefficients[j][k]*variables[i][k];
                }
                result[i][j] = r;
            }
        }
        return result;
    }

    /**
     * Exponentiates each utility and divides by its row total, so each row sums to 1. Example:
     * utilities [0, ln 3] give exps [1,3], total 4, probabilities [0.25, 0.75]. Needs at least one
     * observation row, since utilities[0] is read to size the output.
     */
    public double[][] calculateProbabilitiesST(final double[][] coefficients, final double[][] variables) {
        final double[][] utilities = calculateUtilitiesST(coefficients,variables);
        double[][] probs = new double[utilities.length][utilities[0].length];
        for (int i : range(probs.length)) {
            double total = 0;
            for (int j : range(utilities[i].length)) {
                double result = exp(utilities[i][j]);
                total += result;
                probs[i][j] = result;
            }
            for (int j : range(utilities[i].length)) {
                probs[i][j] /= total;
            }
        }
        return probs;
    }

    /**
     * The task writes each cell straight into result, which is allocated here; getResult is called
     * only so the method does not return before the cells are filled.
     */
    public double[][] calculateUtilitiesFJ(final double[][] coefficients, final double[][] variables) {
        double[][] result = new double[variables.length][coefficients.length];
        DnCRecursiveAction action = new CalculateUtilitiesTask1(coefficients,variables,result);
        pool.execute(action);
        action.getResult();
        return result;
    }

    /**
     * Three passes run strictly in sequence because each needs the previous one finished:
     * utilities, then exp in place plus row sums, then division by the final sums. The sums live
     * in an AtomicLongArray as raw double bits, so concurrent leaves can update them with
     * compare-and-set; its initial 0L slots decode to 0.0.
     */
    public double[][] calculateProbabilitiesFJ(final double[][] coefficients, final double[][] variables) {
        double[][] results = calculateUtilitiesFJ(coefficients,variables);

        AtomicLongArray sums = new AtomicLongArray(results.length);
        DnCRecursiveAction action = new CalculateUtilitiesTask2(results,sums);
        pool.execute(action);
        action.getResult();

        // Decodes the finished sums once so the division pass reads a plain double array.
        double[] sumTotals = new double[results.length];
        for (int i : range(sumTotals.length)) {
            sumTotals[i] = Double.longBitsToDouble(sums.get(i));
        }
        action = new CalculateUtilitiesTask3(results,sumTotals);
        pool.execute(action);
        action.getResult();

        return results;
    }

    /**
     * Fills one utility cell per flat index, writing into the shared results array; no two flat
     * indices map to the same cell, so leaves never write the same element.
     */
    private class CalculateUtilitiesTask1 extends CalculateUtilitiesTaskBase {
        private static final long serialVersionUID = -8433079142052923154L;

        private final double[][] coefficients;
        private double[][] results;

        private CalculateUtilitiesTask1(final double[][] coefficients, final double[][] variables,final double[][] results) {
            // The flat range covers observations times choices cells.
            super(variables,coefficients.length);
            this.coefficients = coefficients;
            this.results = results;
        }

        private CalculateUtilitiesTask1(final double[][] coefficients, final double[][] variables, final double[][] results, final long start, final long length, final DnCRecursiveAction next) {
            super(variables,start,length,next);
            this.coefficients = coefficients;
            this.results = results;
        }

        @Override
        protected void computeActionTask(final int dim1Location, final int dim2Location) {
            double result = 0;
            for (int i : range(coefficients[dim2Location].length)) {
                result += coefficients[dim2Location][i]*variables[dim1Location][i];
            }
            results[dim1Location][dim2Location] = result;
        }

        @Override
        protected DnCRecursiveAction getNextAction(final long start, final long length, final DnCRecursiveAction next) {
            return new CalculateUtilitiesTask1(coefficients,variables,results,start,length,next);
        }
    }

    /**
     * Replaces each utility with its exponential in place and adds it to its row's total. Because
     * the flat index advances through rows fastest, one row's cells are spread across the whole
     * range and can land in different leaves running at once, which is why the totals need atomic
     * updates.
     */
    private class CalculateUtilitiesTask2 extends CalculateUtilitiesTaskBase {
        private static final long serialVersionUID = -2886314839150504088L;

        private final AtomicLongArray sums;

        private CalculateUtilitiesTask2(final double[][] results, final AtomicLongArray sums) {
            // The second dimension is the number of choices, taken from the first row of results.
            super(results,results[0].length);
            this.sums = sums;
        }

        private CalculateUtilitiesTask2(final double[][] results, final AtomicLongArray sums, final long start, final long length, final DnCRecursiveAction next) {
            super(results,start,length,next);
            this.sums = sums;
        }

        @Override
        protected void computeActionTask(final int dim1Location, final int dim2Location) {
            double result = exp(variables[dim1Location][dim2Location]);
            variables[dim1Location][dim2Location] = result;
            long lastValue = sums.get(dim1Location);
            // Retries until no other thread has changed the slot between the read and the write.
            // Example: two leaves add 1.0 and 2.0 to a slot holding 0.0; one CAS succeeds with
            // 1.0, the other fails, re-reads 1.0 and writes 3.0.
            while (!sums.compareAndSet(dim1Location,lastValue,doubleToLongBits(result+longBitsToDouble(lastValue)))) {
                lastValue = sums.get(dim1Location);
            }
        }

        @Override
        protected DnCRecursiveAction getNextAction(final long start, final long length, final DnCRecursiveAction next) {
            return new CalculateUtilitiesTask2(variables,sums,start,length,next);
        }
    }

     /**
      * Divides each cell by its row total, giving the final probabilities in place; it must run
      * only after every exp and sum update has completed.
      */
     private class CalculateUtilitiesTask3 extends CalculateUtilitiesTaskBase {
        private static final long serialVersionUID = -574038602763105015L;

        private final double[] sums;

        private CalculateUtilitiesTask3(final double[][] results, final double[] sums) {
            super(results,results[0].length);
            this.sums = sums;
        }

        private CalculateUtilitiesTask3(final double[][] results, final double[] sums, final long start, final long length, final DnCRecursiveAction next) {
            super(results,start,length,next);
            this.sums = sums;
        }

        @Override
        protected void computeActionTask(final int dim1Location, final int dim2Location) {
            variables[dim1Location][dim2Location] /= sums[dim1Location];
        }

        @Override
        protected DnCRecursiveAction getNextAction(final long start, final long length, final DnCRecursiveAction next) {
            return new CalculateUtilitiesTask3(variables,sums,start,length,next);
        }
    }

    /**
     * Maps each flat index to a (row, column) cell with rows varying fastest, i.e. index = column
     * * rows + row, and walks length consecutive cells from start. variables here is whichever
     * two-dimensional array the subclass reads or rewrites.
     */
    private abstract class CalculateUtilitiesTaskBase extends DnCRecursiveAction {
        protected final double[][] variables;

        private CalculateUtilitiesTaskBase(final double[][] variables, final int secondLength) {
            super(0,variables.length*secondLength);
            this.variables = variables;
        }

        private CalculateUtilitiesTaskBase(final double[][] variables, final long start, final long length, final DnCRecursiveAction next) {
            super(start,length,next);
            this.variables = variables;
        }

        protected abstract void computeActionTask(int dim1Location,int dim2Location);

        @Override
        protected void computeAction(final long start, final long length) {
            // Example: with 4 rows, start 9 decodes to column 9/4 = 2 and row 9%4 = 1.
            int dim2Location = (int)(start / variables.length);
            int dim1Location = (int)(start % variables.length);
            // Steps the row and wraps to row 0 of the next column, avoiding a division per cell.
            // Example: 4 rows, start 9, length 3 visits (1,2), (2,2), (3,2).
            for (long counter = 0; counter < length; counter++) {
                computeActionTask(dim1Location,dim2Location);
                dim1Location++;
                if (dim1Location == variables.length) {
                    dim1Location = 0;
                    dim2Location++;
                }
            }
        }

        @Override
        protected boolean continueDividing(final long length) {
            // Splits only ranges above 50 cells, and only while
            // ForkJoinTask.getSurplusQueuedTaskCount reports at most 3 more locally queued tasks
            // than there are workers that could steal them.
            return length > 50 && getSurplusQueuedTaskCount() <= 3;
        }
    }

    /**
     * Plain dot product. Example: [1,2] and [3,4] give 1*3 + 2*4 = 11.
     */
    public double vectorMultiplyST(final double[] v1, final double[] v2) {
        if (v1.length != v2.length)
            throw new IllegalArgumentException("Vectors must be of equal length.");
        double result = 0.0;
        for (int i : range(v1.length)) {
            result += v1[i]*v2[i];
        }
        return result;
    }

    /**
     * Lengths are checked before the task is built, since a leaf indexes both arrays over the same
     * range. The returned value comes from the per-leaf partial results, combined by the base
     * class.
     */
    public double vectorMultiplyFJ(final double[] v1, final double[] v2) {
        if (v1.length != v2.length)
            throw new IllegalArgumentException("Vectors must be of equal length.");
        FJVectorMultiplyAction task = new FJVectorMultiplyAction(v1,v2);
        pool.execute(task);
        return task.getResult();
    }

    private class FJVectorMultiplyAction extends DnCRecursivePrimitiveAction.DnCRecursiveDoubleAction {
        private static final long serialVersionUID = 1557187563888456455L;

        private final double[] v1;
        private final double[] v2;

        public FJVectorMultiplyAction(final double[] v1, final double[] v2) {
            super(0,v1.length);
            this.v1 = v1;
            this.v2 = v2;
        }

        private FJVectorMultiplyAction(final double[] v1, final double[] v2, final long start, final long length, final DnCRecursivePrimitiveAction.DnCRecursiveDoubleAction next) {
            super(start,length,next);
            this.v1 = v1;
            this.v2 = v2;
        }

        @Override
        protected void computeAction(final long start, final long length) {
            // Each leaf sums its own slice [start, start+length) and hands the partial sum to the
            // base class through setResult.
            double result = 0;
            int end = (int)(start+length);
            for (int i : range((int)start,end)){
                result += v1[i]*v2[i];
            }
            setResult(result);
        }

        @Override
        protected DnCRecursivePrimitiveAction.DnCRecursiveDoubleAction getNextAction(final long start, final long length, final DnCRecursivePrimitiveAction.DnCRecursiveDoubleAction next) {
            return new FJVectorMultiplyAction(v1,v2,start,length,next);
        }

        @Override
        protected boolean continueDividing(final long length) {
            // Larger threshold than the utility tasks, since each element costs only one
            // multiply-add.
            return length > 1000 && getSurplusQueuedTaskCount() <= 3;
        }
    }

    /**
     * Block size used by sortST to cut the input into pieces sorted separately.
     */
    private final int splitCriteria = 1000;

    /**
     * Sorts the tail block first, then sorts each leading full block and merges it into the
     * growing result, copying the result back into array at the end. count is the number of
     * leading full blocks; on an exact multiple it drops by one so the tail is a full block rather
     * than empty. Example: length 2500 gives count 2 and tail [2000,2500); length 2000 gives count
     * 1 and tail [1000,2000).
     */
    public void sortST(int[] array) {
        int count = array.length / splitCriteria;
        if (array.length % splitCriteria == 0) {
            count -= 1;
        }
        int[] current = copyOfRange(array,count*splitCriteria,array.length);
        sort(current);
        for (int i : range(count)) {
            int[] next = copyOfRange(array,i*splitCriteria,(i+1)*splitCriteria);
            sort(next);
            current = mergeSortedArrays(current,next);
        } 
        System.arraycopy(current,0,array,0,array.length);
    }

    /**
     * Bubble sort in place: after outer pass i the largest i+1 values sit at the end, so each
     * inner pass stops one position earlier. Example: [3,1,2] becomes [1,3,2] then [1,2,3] in pass
     * 0. There is no early exit on a pass without swaps.
     */
    public void sort(int[] array) {
        int temp;
        int end = array.length-1;
        for (int i : range(end)) {
            for (int j : range(0,end-i)) {
                if (array[j] > array[j+1]) {
                    temp = array[j];
                    array[j] = array[j+1];
                    array[j+1] = temp;
                }
            }
        }
    }

    /**
     * Standard two-way merge of ascending arrays into a new array. On ties the strict < takes the
     * element from result2 first. Once one side runs out, the rest of the other is copied in one
     * block; if both are exhausted the second copy moves zero elements. Example: [1,4] and [2,3]
     * give [1,2,3,4].
     */
    private int[] mergeSortedArrays(int[] result1, int[] result2) {
        int[] result = new int[result1.length+result2.length];
        int i = 0;
        int j = 0;
        int k = 0;
        while (i < result1.length && j < result2.length) {
            result[k++] = result1[i] < result2[j] ? result1[i++] : result2[j++];
        }
        if (i < result1.length) {
            System.arraycopy(result1,i,result,k,result1.length-i);
        } else {
            System.arraycopy(result2,j,result,k,result2.length-j);
        }
        return result;
    }

    /**
     * The task returns a new sorted array, so it is copied back over the input to make this an
     * in-place sort like sortST.
     */
    public void sortFJ(int[] array) {
        DnCRecursiveTask<int[]> task = new FJSortTask(array);
        pool.execute(task);
        System.arraycopy(task.getResult(),0,array,0,array.length);
    }

    private class FJSortTask extends DnCRecursiveTask<int[]> {
        private static final long serialVersionUID = -6234392662535140969L;

        private final int[] sourceArray;

        private FJSortTask(final int[] sourceArray) {
            super(0,sourceArray.length);
            this.sourceArray = sourceArray;
        }
        private FJSortTask(final int[] sourceArray, final long start, final long length, final DnCRecursiveTask<int[]> next) {
            super(start,length,next);
            this.sourceArray = sourceArray;
        }

        @Override
        protected int[] computeTask(final long start, final long length) {
            // Each leaf sorts a private copy of its range, so the source array is only read and
            // leaves never write shared memory.
            int[] sub = copyOfRange(sourceArray,(int)start,(int)(start+length));
            sort(sub);
            return sub;
        }

        @Override
        protected DnCRecursiveTask<int[]> getNextTask(final long start, final long length, final DnCRecursiveTask<int[]> next) {
            return new FJSortTask(sourceArray,start,length,next);
        }

        @Override
        protected boolean continueDividing(final long length) {
            return length > 1000 && getSurplusQueuedTaskCount() <= 3;
        }

        /**
         * Merging two sorted sub-results keeps the combined array sorted whatever order the two
         * parts arrive in.
         */
        @Override
        protected int[] joinResults(final int[] result1, final int[] result2) {
            return mergeSortedArrays(result1,result2);
        }
    }

    /**
     * Starts the external command python --version and blocks until it exits; a start failure or
     * an interrupt while waiting is rethrown unchecked.
     */
    private void runProcess(final String output) {
        ProcessBuilder pb = new ProcessBuilder("python","--version");
        try {
            Process p = pb.start();
            p.waitFor();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Launches count processes one after another, each waiting for the previous to finish.
     */
    public void runProcessesST(final int count) {
        for (int i : range(count)) {
            runProcess("_output_test_"+count+".tmp");
        }
    }

    /**
     * Same process count as runProcessesST, spread over pool workers so several processes can run
     * at once.
     */
    public void runProcessesFJ(final int count) {
        ProcessFJAction pfja = new ProcessFJAction(count);
        pool.execute(pfja);
        pfja.getResult();
    }

    private class ProcessFJAction extends DnCRecursiveAction {
        private static final long serialVersionUID = 5676009752892154883L;

        public ProcessFJAction(final int size) {
            super(0,size);
        }

        public ProcessFJAction(final long start, final long length, final DnCRecursiveAction next) {
            super(start,length,next);
        }

        /**
         * A leaf launches its range of processes sequentially; parallelism comes only from
         * separate leaves.
         */
        @Override
        protected void computeAction(final long start, final long length) {
            int end = (int)(start+length);
            for (int i : range((int)start,end)) {
                runProcess("_output_test_"+i+".tmp");
            }
        }

        @Override
        protected DnCRecursiveAction getNextAction(final long start, final long length, final DnCRecursiveAction next) {
            return new ProcessFJAction(start,length,next);
        }

        @Override
        protected boolean continueDividing(final long length) {
            // Low threshold because each unit of work is a whole external process, so even small
            // ranges are worth splitting.
            return length > 10 && getSurplusQueuedTaskCount() <= 3;
        }
    }

    /**
     * Times one dot product, single-threaded or fork/join according to st, and prints size, result
     * and elapsed nanoseconds only when print is set.
     */
    private void runReportOneVM(final double[] v1, final double[] v2, final boolean st, final boolean print) {
        ThreadTimer timer = new ThreadTimer();
        timer.startTimer();
        double result = st ? vectorMultiplyST(v1,v2) : vectorMultiplyFJ(v1,v2);
        long time = timer.endTimer();
        if (print)
            System.out.println((st ? "Single threaded" : "Fork-join") +" vector multiply" + (st ? " " : "       ") +" size = "+String.format("%8d",v1.length) + " (result = "+String.format("%15.5f",result)+"): "+time+" ns");
    }

    /**
     * Both variants receive the same random vectors, so their printed results can be compared
     * directly.
     */
    private void runReportVM(final int size, final boolean print) {
        Random random = new Random();
        double[] v1 = new double[size];
        double[] v2 = new double[size];
        for (int i : range(v1.length)) {
            v1[i] = random.nextDouble();
            v2[i] = random.nextDouble();
        }
        runReportOneVM(v1,v2,true,print);
        runReportOneVM(v1,v2,false,print);
    }

    /**
     * Adds every cell of a result matrix into one total.
     */
    private double calculateResultSum(final double[][] result) {
        double rsum = 0.0;
        for (double[] da : result)
            for (double d : da)
                rsum += d;
        return  rsum;
    }

    /**
     * Only the first row is printed, as a short sample of the result matrix.
     */
    private String calculateResultString(final double[][] result) {
        return Arrays.toString(result[0]);
    }

    private void runReportOneUC(final double[][] variables, final double[][] coefficients, final boolean st, final boolean print) {
        ThreadTimer timer = new ThreadTimer();
        timer.startTimer();
        double[][] result = st ? calculateUtilitiesST(coefficients,variables) : calculateUtilitiesFJ(coefficients,variables);
        long time = timer.endTimer();
        if (print)
            System.out.println((st ? "Single threaded" : "Fork-join") + " utility calculation" + (st ? " " : "       ") +"     size = "+String.format("%8d,%8d,%8d",variables.length,coefficients.length,variables[0].length) + " (result = "+calculateResultString(result)+"): "+time+" ns");
    }

    private void runReportOneUCP(final double[][] variables, final double[][] coefficients, final boolean st, final boolean print) {
        ThreadTimer timer = new ThreadTimer();
        timer.startTimer();
        double[][] result = st ? calculateProbabilitiesST(coefficients,variables) : calculateProbabilitiesFJ(coefficients,variables);
        long time = timer.endTimer();
        if (print)
            System.out.println((st ? "Single threaded" : "Fork-join") + " probability calculation" + (st ? " " : "       ") +" size = "+String.format("%8d,%8d,%8d",variables.length,coefficients.length,variables[0].length) + " (result = "+calculateResultString(result)+"): "+time+" ns");
    }

    /**
     * Fills an observations-by-variables matrix and a choices-by-variables matrix with uniform
     * values in [0,1), then times all four variants on identical inputs. None of the calculation
     * methods writes to vars or coeff, so later runs see the same data.
     */
    private void runReportUC(final int observations, final int variables, final int choices, final boolean print) {
        Random random = new Random();
        double[][] vars = new double[observations][variables];
        double[][] coeff = new double[choices][variables];
        for (int i : range(variables)) {
            for (int j : range(observations)) {
                vars[j][i] = random.nextDouble();
            }
            for (int j : range(choices)) {
                coeff[j][i] = random.nextDouble();
            }
        }
        runReportOneUC(vars,coeff,true,print);
        runReportOneUC(vars,coeff,false,print);
        runReportOneUCP(vars,coeff,true,print);
        runReportOneUCP(vars,coeff,false,print);
    }
            
    /**
     * Sorts two copies of the same random array, one per variant, so both sorts start from
     * identical input and the printed samples can be compared.
     */
    public void runReportSort(final int elementCount, final boolean print) {
        ThreadTimer timer = new ThreadTimer();
        Random r = new Random();
        int[] array1 = new int[elementCount];
        for (int i : range(array1.length)) {
            array1[i] = r.nextInt();
        }
        int[] array2 = ArrayUtil.copyArray(array1);
        int[] array3 = ArrayUtil.copyArray(array1);
        timer.startTimer();
        long time = timer.endTimer();
        timer.startTimer();
        sortST(array2);
        time = timer.endTimer();
        if (print)
            System.out.println("Single threaded mergesort  (size = "+array1.length+") result( "+ getSortResult(array2) + "): " +time+" ns");

        timer.startTimer();
        sortFJ(array3);
        time = timer.endTimer();
        if (print)
            System.out.println("Fork join mergesort        (size = "+array1.length+") result( "+ getSortResult(array3) + "): " +time+" ns");
    }

    /**
     * Prints the first two, middle and last two elements; needs at least two elements or the
     * indexing goes out of bounds.
     */
    private String getSortResult(final int[] array) {
        return "["+array[0]+","+array[1]+",...,"+array[array.length/2]+",...,"+array[array.length-2]+","+array[array.length-1]+"]";
    }

    /**
     * Benchmarks run in a fixed order: vectors, utilities and probabilities, sorting, then
     * processes. The first three are repeated ten times with output only on repeat 9, so nine
     * unprinted runs precede each reported one.
     */
    public static void main(String ...args) {
        ForkJoinExamples fje = new ForkJoinExamples();
        for (int repeat : range(10)) {
            int size = 100;
            for (int s : range(6)) {
                // Sizes go 100, 1000 and so on up to 10,000,000 across the six steps.
                fje.runReportVM(size,repeat == 9);
                size *= 10;
            }
        }
        for (int repeat : range(10)) {
            fje.runReportUC(300000,30,5,repeat == 9);
        }
        for (int repeat : range(10)) {
            fje.runReportSort(80000,repeat == 9);
        }

        ThreadTimer timer = new ThreadTimer();
        // The process benchmark runs once, with no unprinted repeats before it.
        int pcount = 50;
        timer.startTimer();
        fje.runProcessesST(pcount);
        long time = timer.endTimer();
        System.out.println("Single threaded process   : "+time+" ns");
        timer.startTimer();
        fje.runProcessesFJ(pcount);
        time = timer.endTimer();
        System.out.println("Fork join threaded process: "+time+" ns");
    }
}
