package com.pb.sawdust.tabledata;

import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.util.Filter;

import java.util.List;

/**
 * A {@code DataTable} is a table of typed, named columns. Iterating over it gives its rows in order.
 */
public interface DataTable extends Iterable<DataRow> {
    List<String> getColumnNames();

    /**
     * @throws IllegalArgumentException if the table has no such column
     */
    DataType getColumnType(String column);

    /**
     * Set whether values put into the table are converted to their column's type (with {@link DataType#coerce}).
     * Without coercion, values are held as they are given.
     *
     * @param coersion {@code true} to convert values
     */
    void setDataCoersion(boolean coersion);

    /**
     * Add a row; its cells are matched to the table's columns by column name.
     *
     * @param row the row
     * @throws IllegalArgumentException if the row lacks a column of the table
     */
    void addRow(DataRow row);

    void setCellValue(int row, String column, Object value);

    /**
     * Add a column, each of whose cells is the type's 0 (or empty text).
     *
     * @param column the column's name
     * @param type the column's type
     * @throws IllegalArgumentException if the table already has such a column
     */
    void addColumn(String column, DataType type);

    /**
     * Change a column's type, converting its values.
     */
    void setColumnType(String column, DataType type);

    void deleteColumn(String column);

    /**
     * Delete the rows that a filter marks.
     *
     * @param filter the filter
     */
    void deleteRows(Filter<DataRow> filter);
}
