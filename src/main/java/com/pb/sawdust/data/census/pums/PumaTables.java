package com.pb.sawdust.data.census.pums;

import com.pb.sawdust.data.census.pums.spec.PumaDataReaderSpec;
import com.pb.sawdust.data.census.pums.transform.PumaTablesTransformation;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.read.TableReader;
import com.pb.sawdust.util.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code PumaTables} are a household table and a person table of PUMS data. Persons belong to the household with
 * their {@link PumaDataField#HOUSEHOLD_ID household id}; iterating over the tables gives each household with its
 * persons.
 */
public class PumaTables implements Iterable<PumaDataGroup> {
    private final DataTable householdTable;
    private final DataTable personTable;

    public PumaTables(DataTable householdTable, DataTable personTable) {
        this.householdTable = householdTable;
        this.personTable = personTable;
    }

    /**
     * Read PUMA tables. The households kept are those in the spec's PUMAs (all, if it names none) that its household
     * filter marks (all, if it has none), with the persons of those households; lines that a line filter does not
     * mark are skipped. The tables hold the fields the spec names (all of the data type's, if it names none), and
     * always the household id. Then the spec's transformations are applied, in order.
     *
     * @param spec the spec
     * @return the tables read
     */
    public static PumaTables readGroup(PumaDataReaderSpec spec) {
        final List<PumaDataField> householdFields = fields(spec.getHouseholdFields(),spec.getDictionary().getHouseholdFieldClass());
        final List<PumaDataField> personFields = fields(spec.getPersonFields(),spec.getDictionary().getPersonFieldClass());
        final Filter<Object[]> householdLines = spec.getLineFilters().get(PumaDataType.HOUSEHOLD);
        final Filter<Object[]> personLines = spec.getLineFilters().get(PumaDataType.PERSON);
        final Set<Puma> pumas = spec.getAllowedPumas();
        final List<Object[]> households = new ArrayList<Object[]>();
        final List<Object[]> persons = new ArrayList<Object[]>();
        final Set<String> ids = new HashSet<String>();
        spec.getReader().readRecords(PumaDataType.HOUSEHOLD,record -> {
            Puma puma = new Puma(Integer.parseInt(record.get(PumaDataField.STATE).trim()),Integer.parseInt(record.get(PumaDataField.PUMA).trim()));
            if ((pumas.isEmpty() || pumas.contains(puma)) && (householdLines == null || householdLines.filter(record.values().toArray()))) {
                households.add(values(record,householdFields));
                ids.add(record.get(PumaDataField.HOUSEHOLD_ID));
            }
        });
        spec.getReader().readRecords(PumaDataType.PERSON,record -> {
            if (ids.contains(record.get(PumaDataField.HOUSEHOLD_ID)) && (personLines == null || personLines.filter(record.values().toArray())))
                persons.add(values(record,personFields));
        });
        PumaTables tables = new PumaTables(spec.getTable(reader(householdFields,households)),spec.getTable(reader(personFields,persons)));

        Filter<PumaDataGroup> householdFilter = spec.getHouseholdFilter();
        if (householdFilter != null) {
            final Set<Object> removed = new HashSet<Object>();
            for (PumaDataGroup group : tables)
                if (!householdFilter.filter(group))
                    removed.add(group.getHouseholdRow().getCell(PumaDataField.HOUSEHOLD_ID));
            Filter<DataRow> inRemoved = row -> removed.contains(row.getCell(PumaDataField.HOUSEHOLD_ID));
            tables.householdTable.deleteRows(inRemoved);
            tables.personTable.deleteRows(inRemoved);
        }
        for (PumaTablesTransformation transformation : spec.getTransformations())
            tables = transformation.transformTables(tables);
        return tables;
    }

    private static List<PumaDataField> fields(Set<? extends PumaDataField> named, Class<? extends PumaDataField> fieldClass) {
        List<PumaDataField> fields = new ArrayList<PumaDataField>(named.isEmpty() ? Arrays.asList(fieldClass.getEnumConstants()) : named);
        for (PumaDataField field : fieldClass.getEnumConstants())
            if (field.name().equals(PumaDataField.HOUSEHOLD_ID) && !fields.contains(field))
                fields.add(0,field);
        return fields;
    }

    private static Object[] values(Map<String,String> record, List<PumaDataField> fields) {
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++)
            if ((values[i] = record.get(fields.get(i).name())) == null)
                throw new IllegalArgumentException("PUMS file lacks field " + fields.get(i).name());
        return values;
    }

    private static TableReader reader(final List<PumaDataField> fields, final List<Object[]> data) {
        final List<String> names = new ArrayList<String>();
        final List<DataType> types = new ArrayList<DataType>();
        for (PumaDataField field : fields) {
            names.add(field.name());
            types.add(field.getType());
        }
        return new TableReader() {
            @Override
            public List<String> getColumnNames() {
                return names;
            }

            @Override
            public List<DataType> getColumnTypes() {
                return types;
            }

            @Override
            public List<Object[]> getData() {
                return data;
            }
        };
    }

    /**
     * Set whether values put into the tables are converted to their column's type.
     *
     * @param coercion {@code true} to convert values
     */
    public void setDataCoercion(boolean coercion) {
        householdTable.setDataCoersion(coercion);
        personTable.setDataCoersion(coercion);
    }

    public DataTable getHouseholdTable() {
        return householdTable;
    }

    public DataTable getPersonTable() {
        return personTable;
    }

    @Override
    public Iterator<PumaDataGroup> iterator() {
        Map<Object,List<DataRow>> persons = new HashMap<Object,List<DataRow>>();
        for (DataRow row : personTable)
            persons.computeIfAbsent(row.getCell(PumaDataField.HOUSEHOLD_ID),id -> new ArrayList<DataRow>()).add(row);
        List<PumaDataGroup> groups = new ArrayList<PumaDataGroup>();
        for (DataRow row : householdTable)
            groups.add(new PumaDataGroup(row,persons.getOrDefault(row.getCell(PumaDataField.HOUSEHOLD_ID),List.of())));
        return groups.iterator();
    }

    /**
     * A row of a household or person table, as handed to the filters of row removals.
     */
    public static class PumaDataRow extends DataRow {
        public PumaDataRow(List<String> columns, Object[] values) {
            super(columns,values);
        }
    }
}
