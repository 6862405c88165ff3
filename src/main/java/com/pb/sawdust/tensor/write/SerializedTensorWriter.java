package com.pb.sawdust.tensor.write;

import com.pb.sawdust.tensor.Tensor;
import com.pb.sawdust.tensor.alias.matrix.id.IdMatrix;
import com.pb.sawdust.util.exceptions.RuntimeInterruptedException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The {@code SerializedTensorWriter} writes a tensor to an object stream, to be read back by
 * {@link com.pb.sawdust.tensor.read.SerializedTensorReader}: its dimensions, its ids (or {@code null}), and then its
 * values in row-major order.
 */
public class SerializedTensorWriter {
    private SerializedTensorWriter() {}

    /**
     * Write a tensor to a stream, pausing every so often to limit the rate at which the values are sent. The stream is
     * flushed at the end.
     *
     * @param tensor the tensor to write
     * @param out the stream to write to
     * @param delayMillis the pause, in milliseconds
     * @param delayFrequency the number of values written between pauses; no pauses if it is not positive
     * @throws IOException if the stream cannot be written
     */
    public static void serializeTensor(Tensor<?> tensor, ObjectOutputStream out, int delayMillis, int delayFrequency) throws IOException {
        int[] dimensions = tensor.getDimensions();
        out.writeObject(dimensions);
        IdMatrix<?,?> matrix = tensor instanceof IdMatrix ? (IdMatrix<?,?>) tensor : null;
        out.writeObject(matrix == null ? null : new ArrayList<List<?>>(Arrays.asList(new ArrayList<Object>(matrix.getRowIds()),new ArrayList<Object>(matrix.getColumnIds()))));
        int[] index = new int[dimensions.length];
        long count = 0;
        for (boolean more = Arrays.stream(dimensions).allMatch(d -> d > 0); more; more = step(index,dimensions)) {
            out.writeObject(tensor.getValue(index));
            if (delayFrequency > 0 && ++count % delayFrequency == 0)
                pause(delayMillis);
        }
        out.flush();
    }

    private static boolean step(int[] index, int[] dimensions) {
        for (int d = index.length-1; d >= 0; d--) {
            if (++index[d] < dimensions[d])
                return true;
            index[d] = 0;
        }
        return false;
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeInterruptedException(e);
        }
    }
}
