/*
 * Adds a new column to a table and fills each row's cell with a function of that row.
 */
package com.pb.sawdust.tabledata.transform.column;

import com.pb.sawdust.calculator.tabledata.ParameterizedDataRowFunction;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.transform.DataTableTransformation;

/**
 * Adds a column whose value in each row is a function of that row.
 */
public class DataColumnAddition implements DataTableTransformation {
    private final String column;
    private final DataType type;
    private final ParameterizedDataRowFunction function;

    public DataColumnAddition(String column, DataType type, ParameterizedDataRowFunction function) {
        this.column = column;
        this.type = type;
        this.function = function;
    }

    @Override
    public void transform(DataTable table) {
        table.addColumn(column,type);
        // Rows are counted during iteration so each value goes back to the row it was computed
        // from; each iterated row is taken just before its cell is set, so it holds the new
        // column's default value.
        int row = 0;
        for (DataRow dataRow : table)
            table.setCellValue(row++,column,function.apply(dataRow));
    }
}
