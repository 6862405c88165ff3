/*
 * Reads a whole CSV file into memory when constructed, taking the first record as the column names
 * and each later record as a row of text values.
 */
package com.pb.sawdust.tabledata.read;

import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.util.exceptions.RuntimeIOException;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code CsvTableReader} reads a comma separated values file whose first row holds the column names. Every column
 * is text.
 */
public class CsvTableReader implements TableReader {
    private final List<String> columns;
    private final List<Object[]> data = new ArrayList<Object[]>();

    public CsvTableReader(Path file) {
        try (Reader reader = Files.newBufferedReader(file);
             CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(reader)) {
            columns = parser.getHeaderNames();
            for (CSVRecord record : parser)
                data.add(record.values());
        } catch (IOException e) {
            // The IOException is rethrown unchecked; try-with-resources closes the parser and
            // reader either way.
            throw new RuntimeIOException(e);
        }
    }

    @Override
    public List<String> getColumnNames() {
        return columns;
    }

    @Override
    public List<DataType> getColumnTypes() {
        // A table built from this reader holds text until its columns' types are changed.
        return Collections.nCopies(columns.size(),DataType.STRING);
    }

    @Override
    public List<Object[]> getData() {
        return data;
    }
}
