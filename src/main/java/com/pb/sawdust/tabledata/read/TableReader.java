package com.pb.sawdust.tabledata.read;

import com.pb.sawdust.tabledata.metadata.DataType;

import java.util.List;

/**
 * A {@code TableReader} provides the data that a {@link com.pb.sawdust.tabledata.DataTable} is built from.
 */
public interface TableReader {
    List<String> getColumnNames();

    List<DataType> getColumnTypes();

    /**
     * @return each row's values, in the order of the columns
     */
    List<Object[]> getData();
}
