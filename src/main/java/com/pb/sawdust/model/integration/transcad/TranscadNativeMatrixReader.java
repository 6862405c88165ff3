package com.pb.sawdust.model.integration.transcad;

import com.pb.sawdust.tensor.read.TensorGroupReader;
import com.pb.sawdust.tensor.read.TensorReader;
import com.pb.sawdust.util.JavaType;
import com.pb.sawdust.util.exceptions.RuntimeIOException;
import transcad.MatrixFile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The {@code TranscadNativeMatrixReader} reads matrices from a transcad(xx) matrix file through TransCAD's matrix
 * library. It reads one core as a tensor or, when its core is {@code null}, every core as a tensor group. The row and
 * column ids are those of the chosen (numbered) row and column index of the file, and a missing cell reads as the null
 * value (0 unless {@link #setNullValue(Number)} sets another).
 *
 * @param <T> type of the values held in the matrices
 */
public class TranscadNativeMatrixReader<T> implements TensorReader<T,Integer>, TensorGroupReader<T,Integer> {
    private final Path file;
    private final String core;
    private final int rowIndex;
    private final int columnIndex;
    private Number nullValue = 0;
    private MatrixFile matrix = null;

    /**
     * Constructor for a reader of one core, or of every core.
     *
     * @param file the matrix file
     * @param core the core to read, or {@code null} to read every core
     * @param rowIndex the number of the row index giving the rows and their ids
     * @param columnIndex the number of the column index giving the columns and their ids
     */
    public TranscadNativeMatrixReader(Path file, String core, int rowIndex, int columnIndex) {
        this.file = file;
        this.core = core;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    /**
     * Set the value that missing cells read as; it is converted to the matrix's cell type.
     *
     * @param nullValue the value of missing cells
     */
    public void setNullValue(Number nullValue) {
        this.nullValue = nullValue;
    }

    private MatrixFile getMatrix() {
        if (matrix == null) {
            try {
                matrix = MatrixFile.open(file);
            } catch (IOException e) {
                throw new RuntimeIOException(e);
            }
        }
        return matrix;
    }

    @Override
    public int[] getDimensions() {
        return new int[] {getMatrix().getRowIds(rowIndex).length,getMatrix().getColumnIds(columnIndex).length};
    }

    @Override
    public List<List<Integer>> getIds() {
        return Arrays.asList(ids(getMatrix().getRowIds(rowIndex)),ids(getMatrix().getColumnIds(columnIndex)));
    }

    private static List<Integer> ids(int[] ids) {
        List<Integer> list = new ArrayList<Integer>();
        for (int id : ids)
            list.add(id);
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> getValues() {
        T missing = (T) cellValue(nullValue);
        List<T> values = new ArrayList<T>();
        for (int rowId : matrix.getRowIds(rowIndex))
            for (int columnId : matrix.getColumnIds(columnIndex)) {
                Number value = matrix.getValue(core,rowId,columnId);
                values.add(value == null ? missing : (T) value);
            }
        return values;
    }

    private Number cellValue(Number value) {
        switch (JavaType.getPrimitiveJavaType(getMatrix().getCellType())) {
            case SHORT:
                return value.shortValue();
            case INT:
                return value.intValue();
            case FLOAT:
                return value.floatValue();
            default:
                return value.doubleValue();
        }
    }

    @Override
    public List<String> getTensorNames() {
        return core == null ? getMatrix().getCoreNames() : Arrays.asList(core);
    }

    @Override
    public TensorReader<T,Integer> getTensorReader(String name) {
        TranscadNativeMatrixReader<T> reader = new TranscadNativeMatrixReader<T>(file,name,rowIndex,columnIndex);
        reader.nullValue = nullValue;
        reader.matrix = getMatrix();
        return reader;
    }
}
