package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.calculator.ParameterizedNumericFunction;
import com.pb.sawdust.calculator.tabledata.ParameterizedDataRowFunction;
import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.transform.PumaColumnWiseDataTableTransformation;
import com.pb.sawdust.data.census.pums.transform.PumaDataTableTransformation;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.transform.DataTableTransformation;

/**
 * The {@code SpecPumaTransformationFunction} sets a column to a function's value on each row where a filter function
 * is not zero (on every row when there is no filter).
 */
public class SpecPumaTransformationFunction implements DataTableTransformation {
    private final String column;
    private final ParameterizedDataRowFunction function;
    private final ParameterizedDataRowFunction filter;

    private SpecPumaTransformationFunction(String column, ParameterizedNumericFunction function, ParameterizedNumericFunction filter) {
        this.column = column;
        this.function = new ParameterizedDataRowFunction(function);
        this.filter = filter == null ? null : new ParameterizedDataRowFunction(filter);
    }

    /**
     * Get the transformation setting a column of the household or person table.
     *
     * @param dictionary the dictionary of the tables' data type
     * @param column the column
     * @param function the function giving the column's new values
     * @param filter the function choosing the rows to set, or {@code null} for every row
     * @param type the table
     * @return the transformation
     */
    public static PumaDataTableTransformation getTransformation(PumaDataDictionary<?,?> dictionary, String column, ParameterizedNumericFunction function,
                                                                ParameterizedNumericFunction filter, PumaDataType type) {
        return new PumaColumnWiseDataTableTransformation(new SpecPumaTransformationFunction(column,function,filter),dictionary,type);
    }

    @Override
    public void transform(DataTable table) {
        int row = 0;
        for (DataRow dataRow : table) {
            if (filter == null || filter.applyDouble(dataRow) != 0)
                table.setCellValue(row,column,function.applyDouble(dataRow));
            row++;
        }
    }
}
