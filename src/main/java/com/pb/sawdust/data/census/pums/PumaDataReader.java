package com.pb.sawdust.data.census.pums;

import java.util.Map;
import java.util.function.Consumer;

/**
 * A {@code PumaDataReader} reads the records of PUMS files.
 */
public interface PumaDataReader {
    /**
     * Read every record of one kind, in file order.
     *
     * @param type the kind of record
     * @param consumer takes each record, as its column names mapped to their text values, in file column order
     */
    void readRecords(PumaDataType type, Consumer<Map<String,String>> consumer);
}
