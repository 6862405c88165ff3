package com.pb.sawdust.tabledata;

import java.util.List;

/**
 * A {@code DataRow} is a row of data, whose cells are read by column name.
 */
public class DataRow {
    private final List<String> columns;
    private final Object[] values;

    /**
     * @param columns the names of the columns
     * @param values the cells' values, in the order of {@code columns}
     */
    public DataRow(List<String> columns, Object[] values) {
        this.columns = columns;
        this.values = values.clone();
    }

    public List<String> getColumnNames() {
        return columns;
    }

    public Object[] getValues() {
        return values.clone();
    }

    /**
     * Get a cell's value.
     *
     * @param column the cell's column
     * @return the value of the cell
     * @throws IllegalArgumentException if the row has no such column
     */
    public Object getCell(String column) {
        int index = columns.indexOf(column);
        if (index < 0)
            throw new IllegalArgumentException("Column not found: " + column);
        return values[index];
    }

    public String getCellAsString(String column) {
        return getCell(column).toString();
    }
}
