package com.pb.sawdust.model.integration.transcad;

import com.pb.sawdust.tensor.ArrayTensor;
import com.pb.sawdust.tensor.Tensor;
import com.pb.sawdust.tensor.TensorUtil;
import com.pb.sawdust.tensor.alias.matrix.id.IdMatrix;
import com.pb.sawdust.tensor.factory.TensorFactory;
import com.pb.sawdust.tensor.group.StandardTensorGroup;
import com.pb.sawdust.tensor.group.TensorGroup;
import com.pb.sawdust.tensor.index.IndexFactory;
import com.pb.sawdust.tensor.read.SerializedTensorReader;
import com.pb.sawdust.tensor.write.SerializedTensorWriter;
import com.pb.sawdust.util.JavaType;
import com.pb.sawdust.util.ProcessUtil;
import com.pb.sawdust.util.Range;
import com.pb.sawdust.util.exceptions.RuntimeIOException;
import com.pb.sawdust.util.exceptions.RuntimeInterruptedException;
import com.pb.sawdust.util.exceptions.RuntimeWrappingException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;

/**
 * The {@code TranscadNativeMatrixReader64Bit} class is used to read matrix data from transcad(xx) matrix files from
 * within a 64-bit java environment. This class should only be used when the master java process is a 64-bit process.
 * If it is a 32-bit process, then <i>this class should not be used</i> as it will create another process just to start
 * up a 32-bit process. The conventional class for reading transcad matrices should be used instead (see
 * {@link TranscadNativeMatrixReader}).
 *
 * <p> To facilitate reading of these transcad native matrix files while also working within a 64-bit java environment,
 * a separate 32-bit java environment is created from which the transcad native matrix is read. The path to a 32-bit java
 * executable is thus required, as well as a port which will be used to send the resulting tensor back from the 32-bit
 * process.
 * 
 * <i><b>Note</b>: the matrix data is transmitted from the 32-bit process to this process through a local socket.</i>
 * 
 * @param <T> type of values held in the matrices
 *
 */
public class TranscadNativeMatrixReader64Bit<T> {
    /**
     * The default port used to transfer the matrix between 32-bit and 64-bit java processes.
     */
    public static final int DEFAULT_PORT = 46666;
    private static final String GROUP_MATRIX_CORE_NAME = "_ &&GROUP&& _";

    /**
     * Get the port to be used to transfer matrix from the 32-bit process to the 64-bit process. Note that this port
     * is only used while the 32-bit proces is alive.
     * 
     * @return port to transfer matrix between 32 and 64 bit processes
     */
    public int getPort() {
        return port;
    }

    /**
     * Constructor specifying the necessary components to enable access 32-bit matrices.
     * 
     * @param factory
     *        tensor factory used to build the matrices read from the 32-bit process
     * @param java32Executable
     *        path to 32-bit java executable
     * @param maxMemory
     *        maximum memory (in megabytes) allowed for the 32-bit process
     * @param port
     *        port to be used to transfer matrix data from 32-bit process to 64-bit process
     */
    public TranscadNativeMatrixReader64Bit(TensorFactory factory, Path java32Executable, int maxMemory, int port) {
        this.factory = factory;
        this.java32Executable = java32Executable;
        this.maxMemory = maxMemory;
        this.port = port;
    }

    /**
     * Constructor specifying the necessary components to enable access 32-bit matrices. By default
     * {@link #DEFAULT_PORT} will be used a transfer port for the matrix from 32-bit process to 64-bit process.
     * 
     * @param factory
     *        tensor factory used to build the matrices read from the 32-bit process
     * @param java32Executable
     *        path to 32-bit java executable
     * @param maxMemory
     *        maximum memory (in megabytes) allowed for the 32-bit process
     */
    public TranscadNativeMatrixReader64Bit(TensorFactory factory, Path java32Executable, int maxMemory) {
        this(factory,java32Executable,maxMemory,DEFAULT_PORT);
    }

    public TranscadNativeMatrixReader64Bit(TensorFactory factory, Path java32Executable) {
        this(factory,java32Executable,500,DEFAULT_PORT);
    }

    private final TensorFactory factory;
    private final int port;
    private final Path java32Executable;
    private final int maxMemory; //in Mb

    private int dataWriteDelay = 1;
    private int dataWriteDelayFrequency = 100;
    /**
     * Set the delay used when writing sockets for the matrix data.
     * <p>This is useful when trying to limit the number of bytes send out through a socket; the default values are
     * (1,100).
     *
     * @param delayInMillis
     *        delay in milliseconds to wait when sending the matrix over the socket
     * @param delayFrequency
     *        frequency at which the delay is applied while sending the matrix
     */
    public void setWriteDelay(int delayInMillis, int delayFrequency) {
        dataWriteDelay = delayInMillis;
        dataWriteDelayFrequency = delayFrequency;
    }

    private Number nullValue = null;

    /**
     * Set the value defining null values in the matrix. If set with a value of {@code null}
     * then the default null value of the underlying reader is used.
     *
     * @param nullValue
     *        value defining null cell value is matrix
     */
    public void setNullValue(Number nullValue) {
        this.nullValue = nullValue;
    }

    private String nullValueToString() {
        if (nullValue == null)
            return "null";
        switch (JavaType.getPrimitiveJavaType(nullValue.getClass())) {
            case BYTE:
            case SHORT:
            case INT:
            case LONG:
                return nullValue.toString();
            case FLOAT:
                return ""+Float.floatToIntBits((Float)nullValue);
            case DOUBLE:
                return ""+Double.doubleToLongBits((Double)nullValue);
            default:
                throw new IllegalStateException("Shouldn't be here: "+nullValue);
        }
    }

    private static Number nullValueFromString(String c,String value) {
        if (value.equals("null"))
            return null;
        try {
            switch (JavaType.getPrimitiveJavaType(Class.forName(c))) {
                case BYTE:
                    return Byte.parseByte(value);
                case SHORT:
                    return Short.parseShort(value);
                case INT:
                    return Integer.parseInt(value);
                case LONG:
                    return Long.parseLong(value);
                case FLOAT:
                    return Float.intBitsToFloat(Integer.parseInt(value));
                case DOUBLE:
                    return Double.longBitsToDouble(Long.parseLong(value));
            }
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeWrappingException(cnfe);
        }
        throw new IllegalStateException("Shouldn't be here: "+c+", "+value);
    }

    /**
     * Read a transcad(xx) matrix file (with extension {@code .mtx}).
     *
     * @param matrixFilePath
     *        path to transcad(xx) matrix to be loaded
     * @param core
     *        core name of matrix to be loaded
     * @param rowIndex
     *        row index (of internal transcad(xx) id's) in matrix to load
     * @param columnIndex
     *        column index (of internal transcad(xx) id's) in matrix to load
     * @return matrix being read from {@code matrixFilePath}
     */
    public IdMatrix<T, Integer> readMatrix(Path matrixFilePath, String core, int rowIndex, int columnIndex) {
        return readMatrix(matrixFilePath,core,rowIndex,columnIndex,-1,false);
    }

    /**
     * Read a transcad(xx) matrix file (with extension {@code .mtx}).
     *
     * @param matrixFilePath
     *        path to transcad(xx) matrix to be loaded
     * @param core
     *        core name of matrix to be loaded
     * @param rowIndex
     *        row index (of internal transcad(xx) id's) in matrix to load
     * @param columnIndex
     *        column index (of internal transcad(xx) id's) in matrix to load
     * @param timeout
     *        maximum number of milliseconds to wait for matrix load to complete
     * @param throwMaxWaitException
     *        {@code true} if an exception be thrown if {@code timeout} expires, {@code false} if reading of the matrix just
     *        stops
     * @return matrix being read from {@code matrixFilePath}
     */
    public IdMatrix<T, Integer> readMatrix(Path matrixFilePath, String core, int rowIndex, int columnIndex, int timeout,
                                           boolean throwMaxWaitException) {
        Process p = ProcessUtil.startProcess(
                                              Arrays.asList(java32Executable.toString(),"-Xmx"+maxMemory+"m","-cp",System.getProperty("java.class.path"),getClass().getCanonicalName(),""+port,matrixFilePath.toString(),core,""+rowIndex,""+columnIndex,""+dataWriteDelay,""+dataWriteDelayFrequency,nullValue==null ? "null" : nullValue.getClass().getCanonicalName(),nullValueToString(),""+timeout,""+throwMaxWaitException));
        //give the new process a little bit of time to start before moving forward
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            throw new RuntimeInterruptedException(ie);
        }
        //read serialized tensor from process.
        IdMatrix<T,Integer> matrix;
        try (Socket s = connect(p)) {
            s.setSoLinger(true,0); //clean up when it's all done.
            ObjectInputStream oi = new ObjectInputStream(s.getInputStream());
            matrix = SerializedTensorReader.<T,Integer,IdMatrix<T,Integer>>deserializeTensor(factory,oi);
        } catch (IOException ioe) {
            throw new RuntimeIOException(ioe);
        } finally {
            //cleanup (should happen automagically by launched process itself, but best to clean up here too)
            p.destroy();
        }
        return matrix;
    }

    /**
     * Read a transcad(xx) matrix file (with extension {@code .mtx}). <b>Note</b>
     * that this will read all core matrices that are contained in a single transcad(xx) matrix file.
     *
     * @param matrixFilePath
     *        path to transcad(xx) matrix to be loaded
     * @param rowIndex
     *        row index (of internal transcad(xx) id's) in matrix to load
     * @param columnIndex
     *        column index (of internal transcad(xx) id's) in matrix to load
     * @return matrix group being read from {@code matrixFilePath}
     */
    public TensorGroup<T, Integer> readMatrixGroup(Path matrixFilePath, int rowIndex, int columnIndex) {
        return readMatrixGroup(matrixFilePath,rowIndex,columnIndex,-1,false);
    }

    /**
     * Read a transcad(xx) matrix file (with extension {@code .mtx}). <b>Note</b>
     * that this will read all core matrices that are contained in a single transcad(xx) matrix file.
     *
     * @param matrixFilePath
     *        path to transcad(xx) matrix to be loaded
     * @param rowIndex
     *        row index (of internal transcad(xx) id's) in matrix to load
     * @param columnIndex
     *        column index (of internal transcad(xx) id's) in matrix to load
     * @param timeout
     *        maximum number of milliseconds to wait for matrix load to complete
     * @param throwMaxWaitException
     *        {@code true} if an exception be thrown if {@code timeout} expires, {@code false} if reading of the matrix just
     *        stops
     * @return matrix group being read from {@code matrixFilePath}
     */
    public TensorGroup<T, Integer> readMatrixGroup(Path matrixFilePath, int rowIndex, int columnIndex,
                                                   int timeout, boolean throwMaxWaitException) {
        Process p = ProcessUtil.startProcess(
                                              Arrays.asList(java32Executable.toString(),"-Xmx"+maxMemory+"m","-cp",System.getProperty("java.class.path"),getClass().getCanonicalName(),""+port,matrixFilePath.toString(),GROUP_MATRIX_CORE_NAME,""+rowIndex,""+columnIndex,""+dataWriteDelay,""+dataWriteDelayFrequency,nullValue==null ? "null" : nullValue.getClass().getCanonicalName(),nullValueToString(),""+timeout,""+throwMaxWaitException));
        //give the new process a little bit of time to start before moving forward
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            throw new RuntimeInterruptedException(ie);
        }
        //read serialized tensor group from process.
        TensorGroup<T,Integer> group;
        try (Socket s = connect(p)) {
            s.setSoLinger(true,0); //clean up when it's all done.
            TensorGroup<T,Integer> result = null;
            ObjectInputStream oi = new ObjectInputStream(s.getInputStream());
            int matrixCount = oi.readInt();
            for (int i : Range.range(matrixCount)) {
                String name = oi.readUTF();
                IdMatrix<T,Integer> matrix = SerializedTensorReader.<T,Integer,IdMatrix<T,Integer>>deserializeTensor(factory,oi);
                if (result==null)
                    result = new StandardTensorGroup<>(matrix.getDimensions());
                result.addTensor(name,matrix);
            }
            group = result;
        } catch (IOException ioe) {
            throw new RuntimeIOException(ioe);
        } finally {
            //cleanup (should happen automagically by launched process itself, but best to clean up here too)
            p.destroy();
        }
        return group;
    }

    //the launched process may need longer than the first wait to open its socket, so retry while it is alive
    private Socket connect(Process p) throws IOException {
        while (true) {
            try {
                return new Socket("localhost",port);
            } catch (ConnectException ce) {
                if (!p.isAlive())
                    throw ce;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                throw new RuntimeInterruptedException(ie);
            }
        }
    }

    //this is the main method for the 32-bit process
    //args in order: port, path to mtx file location, core name, row index, column index, data write delay,
    //                 data write delay frequency, null value class name, null value string, timeout, throw if time out
    private static void readAndSendMatrix(int port, Path matrixFilePath, String core, int rowIndex, int columnIndex,
                                          int dataWriteDelay, int dataWriteDelayFrequency, Number nullValue) {
        TranscadNativeMatrixReader<?> self = new TranscadNativeMatrixReader<>(matrixFilePath,core,rowIndex,columnIndex);
        if (nullValue != null)
            self.setNullValue(nullValue);
        try (
            ServerSocket ss = new ServerSocket(port);
            Socket s = ss.accept()
        ) {
            ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
            Tensor<?> t = ArrayTensor.getFactory().tensor(self);
            SerializedTensorWriter.serializeTensor(t,oo,dataWriteDelay,dataWriteDelayFrequency);
        } catch (IOException ioe) {
            throw new RuntimeIOException(ioe);
        }
    }

    //this is the main method for the 32-bit process (when loading matrix groups)
    //args in order: port, path to mtx file location, row index, column index, data write delay,
    //                 data write delay frequency, null value class name, null value string, timeout, throw if time out
    private static void readAndSendMatrixGroup(int port, Path matrixFilePath, int rowIndex, int columnIndex,
                                          int dataWriteDelay, int dataWriteDelayFrequency, Number nullValue) {
        TranscadNativeMatrixReader<?> self = new TranscadNativeMatrixReader<>(matrixFilePath,null,rowIndex,columnIndex);
        if (nullValue != null)
            self.setNullValue(nullValue);
        try (
                ServerSocket ss = new ServerSocket(port);
                Socket s = ss.accept()
        ) {
            ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
            TensorGroup<?,Integer> matrixGroup = new StandardTensorGroup<>(self,ArrayTensor.getFactory(),new IndexFactory());
            Set<String> matrixNames = matrixGroup.tensorKeySet();
            oo.writeInt(matrixNames.size());
            for (String name : matrixNames) {
                oo.writeUTF(name);
                SerializedTensorWriter.serializeTensor(matrixGroup.getTensor(name),oo,dataWriteDelay,dataWriteDelayFrequency);
            }

        } catch (IOException ioe) {
            throw new RuntimeIOException(ioe);
        }
    }

    /**
     * Entry point of the 32-bit process when called with eleven arguments; any other argument count runs a
     * debugging read.
     *
     * @param args
     *        arguments
     */
    public static void main(String... args) {
        if (args.length == 11) {
            final int maxWait = Integer.parseInt(args[9]);
            final boolean throwMaxWaitException = Boolean.parseBoolean(args[10]);
            final String core = args[2];
            Thread t = new Thread(new Runnable() {
                @Override public void run() {
                    if (core.equals(GROUP_MATRIX_CORE_NAME)) {
                        readAndSendMatrixGroup(Integer.parseInt(args[0]), Paths.get(args[1]),
                                          Integer.parseInt(args[3]), Integer.parseInt(args[4]),
                                          Integer.parseInt(args[5]), Integer.parseInt(args[6]),
                                          nullValueFromString(args[7],args[8]));                        
                    } else {
                        readAndSendMatrix(Integer.parseInt(args[0]), Paths.get(args[1]),
                                          args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]),
                                          Integer.parseInt(args[5]), Integer.parseInt(args[6]),
                                          nullValueFromString(args[7],args[8]));
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                if (maxWait > 0) {
                    t.join(maxWait);
                } else {
                    t.join();
                }
                if (t.isAlive() && throwMaxWaitException)
                    throw new RuntimeException(String.format("Maximum time (%s seconds) elapsed for reading matrix %s from: %s",maxWait/1000,args[2],args[1]));
            } catch (InterruptedException ie) {
                throw new RuntimeInterruptedException(ie);
            }
        } else {
            TranscadNativeMatrixReader64Bit<Float> t = new TranscadNativeMatrixReader64Bit<>(ArrayTensor.getFactory(),
                                                                                              Paths.get("C:/Program Files (x86)/Java/jdk1.7.0/bin/java.exe"));
            Path matrix = Paths.get("D:\\projects\\sample_region\\model\\scenarios\\test4\\outputs\\skims\\street_skim.mtx");
            String core = "distance";
            t.setNullValue(Double.NaN);

            IdMatrix<Float,Integer> m = t.readMatrix(matrix,core,1,1);
            System.out.println(TensorUtil.toString(m));
        }
    }
}
