/*
 * Removes one named column, with its value in every row, from a table.
 */
package com.pb.sawdust.tabledata.transform.column;

import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.transform.DataTableTransformation;

/**
 * Removes a column.
 */
public class DataColumnRemoval implements DataTableTransformation {
    private final String column;

    public DataColumnRemoval(String column) {
        this.column = column;
    }

    @Override
    public void transform(DataTable table) {
        // In a ListDataTable an unknown name throws IllegalArgumentException.
        table.deleteColumn(column);
    }
}
