/*
 * Holds a table as a list of rows, each a list of cells in column order, beside parallel lists of
 * column names and types that share one index per column. Adding or deleting a column must change
 * the names, the types and every row together. Values are converted to their column's type when
 * read from a reader or when a column's type changes, and on other writes only while coercion is
 * on.
 */
package com.pb.sawdust.tabledata;

import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.read.TableReader;
import com.pb.sawdust.util.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The {@code ListDataTable} holds its rows in a list.
 */
public class ListDataTable implements DataTable {
    private final List<String> columns = new ArrayList<String>();
    private final List<DataType> types = new ArrayList<DataType>();
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private boolean coersion = false;

    /**
     * Constructor for a table holding the data of a reader, each value converted to its column's type.
     *
     * @param reader the reader
     */
    public ListDataTable(TableReader reader) {
        // Reader values are always converted, whatever the coercion setting; a CSV reader's values
        // stay text, as its columns are all STRING.
        columns.addAll(reader.getColumnNames());
        types.addAll(reader.getColumnTypes());
        for (Object[] values : reader.getData()) {
            List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < values.length; i++)
                row.add(types.get(i).coerce(values[i]));
            rows.add(row);
        }
    }

    /**
     * Constructor for a copy of a table.
     *
     * @param table the table to copy
     */
    public ListDataTable(DataTable table) {
        columns.addAll(table.getColumnNames());
        for (String column : columns)
            types.add(table.getColumnType(column));
        // Each row's values come from getValues, a copy, so the new table shares no row lists with
        // the table it copies.
        for (DataRow row : table)
            rows.add(new ArrayList<Object>(Arrays.asList(row.getValues())));
    }

    private int columnIndex(String column) {
        int index = columns.indexOf(column);
        if (index < 0)
            throw new IllegalArgumentException("Column not found: " + column);
        return index;
    }

    /**
     * The column's type is applied only while coercion is on; otherwise the value is stored as
     * given.
     */
    private Object value(int column, Object value) {
        return coersion ? types.get(column).coerce(value) : value;
    }

    @Override
    public List<String> getColumnNames() {
        // Returns a copy, so callers cannot add or remove names outside the parallel lists.
        return List.copyOf(columns);
    }

    @Override
    public DataType getColumnType(String column) {
        return types.get(columnIndex(column));
    }

    @Override
    public void setDataCoersion(boolean coersion) {
        this.coersion = coersion;
    }

    @Override
    public void addRow(DataRow row) {
        List<Object> values = new ArrayList<Object>();
        // Cells are taken by this table's column names, so the row's own column order does not
        // matter and its extra columns are dropped; a missing column makes getCell throw
        // IllegalArgumentException.
        for (int i = 0; i < columns.size(); i++)
            values.add(value(i,row.getCell(columns.get(i))));
        rows.add(values);
    }

    @Override
    public void setCellValue(int row, String column, Object value) {
        int index = columnIndex(column);
        rows.get(row).set(index,value(index,value));
    }

    @Override
    public void addColumn(String column, DataType type) {
        if (columns.contains(column))
            throw new IllegalArgumentException("Column already exists: " + column);
        columns.add(column);
        types.add(type);
        // Coercing empty text gives each new cell its default: 0 of a number type, or empty text
        // for STRING.
        Object zero = type.coerce("");
        for (List<Object> row : rows)
            row.add(zero);
    }

    @Override
    public void setColumnType(String column, DataType type) {
        int index = columnIndex(column);
        types.set(index,type);
        // Existing values are converted even with coercion off; for example text "12" becomes 12
        // for INT, while non-numeric text throws NumberFormatException.
        for (List<Object> row : rows)
            row.set(index,type.coerce(row.get(index)));
    }

    @Override
    public void deleteColumn(String column) {
        int index = columnIndex(column);
        columns.remove(index);
        types.remove(index);
        // The index is an int, so this removes each row's cell by position, not by value.
        for (List<Object> row : rows)
            row.remove(index);
    }

    @Override
    public void deleteRows(Filter<DataRow> filter) {
        // One copy of the names serves every row built for the filter.
        List<String> names = getColumnNames();
        rows.removeIf(row -> filter.filter(new DataRow(names,row.toArray())));
    }

    @Override
    public Iterator<DataRow> iterator() {
        List<String> names = getColumnNames();
        // Each DataRow gets a copy of its row's values, taken as the iterator reaches it, so later
        // changes to the table do not reach rows already handed out.
        return rows.stream().map(row -> new DataRow(names,row.toArray())).iterator();
    }
}
