/*
 * Changes a column's type, converting every existing value of that column to the new type.
 */
package com.pb.sawdust.tabledata.transform.column;

import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.transform.DataTableTransformation;

/**
 * Changes the type of a column.
 */
public class DataColumnCoercion implements DataTableTransformation {
    private final String column;
    private final DataType type;

    public DataColumnCoercion(String column, DataType type) {
        this.column = column;
        this.type = type;
    }

    @Override
    public void transform(DataTable table) {
        // In a ListDataTable, a value that cannot be converted, such as non-numeric text to INT,
        // throws NumberFormatException.
        table.setColumnType(column,type);
    }
}
