import com.pb.sawdust.util.concurrent.IteratorAction;
import com.pb.sawdust.util.concurrent.LongCountDownLatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Squares the numbers given as arguments in parallel with an IteratorAction, counting a LongCountDownLatch down once
 * for each, and prints the sum of the squares once the latch is open.
 * Run: java -cp 'target/classes:target/lib/*' examples/ConcurrencyExample.java NUMBER...
 */
public class ConcurrencyExample {
    public static void main(String... args) throws InterruptedException {
        List<Long> numbers = new ArrayList<>();
        for (String arg : args)
            numbers.add(Long.parseLong(arg));
        AtomicLong sum = new AtomicLong();
        LongCountDownLatch latch = new LongCountDownLatch(numbers.size());
        IteratorAction<Long> action = new IteratorAction<>(numbers,n -> {
            sum.addAndGet(n*n);
            latch.countDown();
            return null;
        });
        action.waitForCompletion();
        latch.await();
        System.out.println("sum of squares: " + sum.get() + " (latch count " + latch.getCount() + ")");
    }
}
