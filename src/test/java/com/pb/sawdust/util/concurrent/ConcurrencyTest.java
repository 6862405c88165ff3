/*
 * Checks the fork/join utilities against plain answers. ForkJoinExamples' parallel methods must
 * match their single-threaded twins on seeded random data, and a DnCRecursiveTask subclass must
 * rebuild a range of indices in order. IteratorAction must call its function once for each value,
 * on the shared ForkJoinPoolFactory pool. LongCountDownLatch must hold counts beyond the int range
 * and release a waiting thread.
 */
package com.pb.sawdust.util.concurrent;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConcurrencyTest {
    @Test
    void forkJoinExamplesGiveTheSingleThreadedAnswers() {
        ForkJoinExamples examples = new ForkJoinExamples();
        Random random = new Random(11);
        double[] v1 = random.doubles(5003).toArray();
        double[] v2 = random.doubles(5003).toArray();
        // The two sums may differ by 1e-9, since adding doubles in another order can change their
        // last bits.
        assertEquals(examples.vectorMultiplyST(v1,v2),examples.vectorMultiplyFJ(v1,v2),1e-9);

        double[][] variables = new double[97][4];
        double[][] coefficients = new double[3][4];
        for (double[] row : variables)
            for (int i = 0; i < row.length; i++)
                row[i] = random.nextDouble();
        for (double[] row : coefficients)
            for (int i = 0; i < row.length; i++)
                row[i] = random.nextDouble();
        // A double[][] is compared as an Object[] of rows, so each utility must match exactly,
        // with no tolerance.
        assertArrayEquals(examples.calculateUtilitiesST(coefficients,variables),examples.calculateUtilitiesFJ(coefficients,variables));
        double[][] st = examples.calculateProbabilitiesST(coefficients,variables);
        double[][] fj = examples.calculateProbabilitiesFJ(coefficients,variables);
        for (int i = 0; i < st.length; i++)
            assertArrayEquals(st[i],fj[i],1e-12);

        int[] array = random.ints(4321).toArray();
        int[] sorted = array.clone();
        // sortFJ sorts the array in place; the clone sorted by Arrays.sort is the reference.
        examples.sortFJ(array);
        Arrays.sort(sorted);
        assertArrayEquals(sorted,array);
        examples.runProcessesFJ(12);
    }

    @Test
    void dnCTaskJoinsEveryPartInIndexOrder() {
        class Indices extends DnCRecursiveTask<List<Long>> {
            Indices(long start, long length, DnCRecursiveTask<List<Long>> next) {
                super(start,length,next);
            }

            @Override protected List<Long> computeTask(long start, long length) {
                return LongStream.range(start,start+length).boxed().collect(Collectors.toList());
            }

            @Override protected DnCRecursiveTask<List<Long>> getNextTask(long start, long length, DnCRecursiveTask<List<Long>> next) {
                return new Indices(start,length,next);
            }

            @Override protected boolean continueDividing(long length) {
                return length > 3;
            }

            @Override protected List<Long> joinResults(List<Long> result1, List<Long> result2) {
                // Appending result2 to result1 keeps index order only if result1 is always the
                // lower part, which the ordered comparison below checks.
                result1.addAll(result2);
                return result1;
            }
        }
        // Covers indices 5 to 1005; continueDividing is true only above 3, so every leaf computes
        // at most 3 indices.
        Indices task = new Indices(5,1001,null);
        // execute returns without waiting, so the assertion relies on getResult waiting for the
        // task to finish.
        ForkJoinPoolFactory.getForkJoinPool().execute(task);
        assertEquals(LongStream.range(5,1006).boxed().collect(Collectors.toList()),task.getResult());
    }

    @Test
    void iteratorActionRunsOnceForEveryValueOnTheSharedPool() {
        List<Integer> values = IntStream.range(0,200).boxed().collect(Collectors.toList());
        AtomicInteger[] runs = new AtomicInteger[values.size()];
        for (int i = 0; i < runs.length; i++)
            runs[i] = new AtomicInteger();
        Set<Object> pools = ConcurrentHashMap.newKeySet();
        IteratorAction<Integer> action = new IteratorAction<>(values,i -> {
            sleep(1);
            // The cast throws ClassCastException unless the function runs on a fork/join worker
            // thread, and the set records each pool used, which must be only the factory's pool.
            pools.add(((ForkJoinWorkerThread)Thread.currentThread()).getPool());
            runs[i].incrementAndGet();
            return null;
        });
        action.waitForCompletion();
        for (AtomicInteger run : runs)
            assertEquals(1,run.get());
        assertEquals(Set.of(ForkJoinPoolFactory.getForkJoinPool()),pools);

        // Calls may run at once on several threads in no fixed order, so the list is synchronized
        // and sorted before the comparison.
        List<Integer> seen = Collections.synchronizedList(new ArrayList<>());
        new IteratorAction<Integer>(values.iterator(),i -> { seen.add(i); return null; }).waitForCompletion();
        Collections.sort(seen);
        assertEquals(values,seen);
    }

    @Test
    void longCountDownLatchCountsBeyondIntAndAwaits() throws InterruptedException {
        // The 2L makes the sum a long; with an int 2 it would overflow to a negative count.
        LongCountDownLatch big = new LongCountDownLatch(Integer.MAX_VALUE + 2L);
        big.countDown();
        assertEquals(Integer.MAX_VALUE + 1L,big.getCount());
        // The count is still above zero, so the timed wait gives up and returns false.
        assertFalse(big.await(10,TimeUnit.MILLISECONDS));

        LongCountDownLatch latch = new LongCountDownLatch(2);
        // The third countDown comes after the count reached zero, and the checks after join show
        // the count stays at 0.
        Thread counter = new Thread(() -> { sleep(50); latch.countDown(); latch.countDown(); latch.countDown(); });
        counter.start();
        latch.await();
        assertEquals(0,latch.getCount());
        assertTrue(latch.await(0,TimeUnit.MILLISECONDS));
        counter.join();
        assertEquals(0,latch.getCount());
    }

    /**
     * Wraps InterruptedException in a RuntimeException so the sleep can sit inside lambdas, which
     * cannot throw checked exceptions.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
