package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.tabledata.DataRow;

import java.util.List;

/**
 * The {@code PumaDataRowGenerator} makes the data rows that expressions are evaluated on from the rows of one PUMA
 * table, whose column names it takes from the first row.
 */
public class PumaDataRowGenerator {
    private final List<String> columns;

    /**
     * @param row the first row of the table
     * @param type whether the table is the household or the person table
     */
    public PumaDataRowGenerator(PumaTables.PumaDataRow row, PumaDataType type) {
        columns = List.copyOf(row.getColumnNames());
    }

    public DataRow getRow(PumaTables.PumaDataRow row) {
        return new DataRow(columns,row.getValues());
    }
}
