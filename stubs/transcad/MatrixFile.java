/*
 * STAND-IN: TransCAD's native matrix library belongs to the TransCAD host program, which these machines lack. This
 * class stands in for it, so that the project's TranscadNativeMatrixReader runs: it reads a small text file holding
 * what a TransCAD matrix file holds. The format, one item a line (blank lines and lines starting with # are skipped):
 *
 *   cells float          the cell type: short, long (32 bits), float or double
 *   rows 10 20 30        the ids of the matrix's rows, in order; this is row index 0
 *   columns 10 20        the ids of the matrix's columns, in order; this is column index 0
 *   row_index 30 10      a further row index (numbered 1, 2, ... in the order given): some row ids, in its own order
 *   column_index 20      a further column index, likewise
 *   core distance        a core (any number of them): its name, then one line for each row, holding that row's
 *   1.5 2                values for each column, separated by white space; "-" marks a missing cell
 *   - 4
 *   0 1.25
 */
package transcad;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A matrix file, read whole when opened.
 */
public class MatrixFile {
    private Class<? extends Number> cellType;
    private final List<int[]> rowIndices = new ArrayList<int[]>();
    private final List<int[]> columnIndices = new ArrayList<int[]>();
    private final Map<Integer,Integer> rowPositions = new HashMap<Integer,Integer>();
    private final Map<Integer,Integer> columnPositions = new HashMap<Integer,Integer>();
    private final Map<String,Number[][]> cores = new LinkedHashMap<String,Number[][]>();

    private MatrixFile() {}

    /**
     * Open and read a matrix file.
     *
     * @param file the matrix file
     * @return the matrix file's content
     * @throws IOException if the file cannot be read or is not in the matrix file format
     */
    public static MatrixFile open(Path file) throws IOException {
        MatrixFile matrix = new MatrixFile();
        Number[][] core = null;
        int row = 0;
        for (String line : Files.readAllLines(file)) {
            String[] items = line.trim().split("\\s+");
            if (items[0].isEmpty() || items[0].startsWith("#"))
                continue;
            if (core != null && row < core.length) {
                if (items.length != core[row].length)
                    throw new IOException(String.format("%s: %d values for %d columns: %s",file,items.length,core[row].length,line));
                for (int c = 0; c < items.length; c++)
                    core[row][c] = items[c].equals("-") ? null : matrix.parse(items[c]);
                row++;
                continue;
            }
            switch (items[0]) {
                case "cells":
                    matrix.cellType = Map.of("short",Short.class,"long",Integer.class,"float",Float.class,"double",Double.class).get(items[1]);
                    break;
                case "rows":
                case "row_index":
                    matrix.rowIndices.add(ids(items));
                    break;
                case "columns":
                case "column_index":
                    matrix.columnIndices.add(ids(items));
                    break;
                case "core":
                    core = new Number[matrix.rowIndices.get(0).length][matrix.columnIndices.get(0).length];
                    matrix.cores.put(items[1],core);
                    row = 0;
                    break;
                default:
                    throw new IOException(file + ": unknown item: " + line);
            }
        }
        if (core != null && row < core.length)
            throw new IOException(String.format("%s: core has %d of %d rows",file,row,core.length));
        positions(matrix.rowIndices.get(0),matrix.rowPositions);
        positions(matrix.columnIndices.get(0),matrix.columnPositions);
        return matrix;
    }

    private Number parse(String value) {
        if (cellType == Short.class)
            return Short.parseShort(value);
        if (cellType == Integer.class)
            return Integer.parseInt(value);
        return cellType == Float.class ? (Number) Float.parseFloat(value) : (Number) Double.parseDouble(value);
    }

    private static int[] ids(String[] items) {
        int[] ids = new int[items.length-1];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Integer.parseInt(items[i+1]);
        return ids;
    }

    private static void positions(int[] ids, Map<Integer,Integer> positions) {
        for (int i = 0; i < ids.length; i++)
            positions.put(ids[i],i);
    }

    /**
     * Get the class of the cell values: {@code Short}, {@code Integer}, {@code Float} or {@code Double}.
     *
     * @return the cell class
     */
    public Class<? extends Number> getCellType() {
        return cellType;
    }

    public List<String> getCoreNames() {
        return new ArrayList<String>(cores.keySet());
    }

    /**
     * Get the ids of a row index.
     *
     * @param index the index's number; 0 is all the rows
     * @return the ids of the rows in the index, in its order
     */
    public int[] getRowIds(int index) {
        return index(rowIndices,index,"row").clone();
    }

    public int[] getColumnIds(int index) {
        return index(columnIndices,index,"column").clone();
    }

    private static int[] index(List<int[]> indices, int index, String kind) {
        if (index < 0 || index >= indices.size())
            throw new IllegalArgumentException(String.format("No %s index %d; there are %d",kind,index,indices.size()));
        return indices.get(index);
    }

    /**
     * Get a cell's value.
     *
     * @param core the core's name
     * @param rowId the row's id
     * @param columnId the column's id
     * @return the value, or {@code null} if the cell is missing
     */
    public Number getValue(String core, int rowId, int columnId) {
        Number[][] values = cores.get(core);
        if (values == null)
            throw new IllegalArgumentException("No core " + core + "; the cores are " + cores.keySet());
        Integer row = rowPositions.get(rowId);
        Integer column = columnPositions.get(columnId);
        if (row == null || column == null)
            throw new IllegalArgumentException(String.format("No cell for row id %d and column id %d",rowId,columnId));
        return values[row][column];
    }
}
