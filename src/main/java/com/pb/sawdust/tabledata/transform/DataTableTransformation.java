package com.pb.sawdust.tabledata.transform;

import com.pb.sawdust.tabledata.DataTable;

/**
 * A {@code DataTableTransformation} changes a data table in place.
 */
public interface DataTableTransformation {
    void transform(DataTable table);
}
