package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.calculator.ParameterizedNumericFunction;
import com.pb.sawdust.calculator.tabledata.ParameterizedDataRowFunction;
import com.pb.sawdust.data.census.pums.Puma;
import com.pb.sawdust.data.census.pums.PumaData;
import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataField;
import com.pb.sawdust.data.census.pums.PumaDataGroup;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.data.census.pums.transform.PumaColumnWiseDataTableTransformation;
import com.pb.sawdust.data.census.pums.transform.PumaDataRowsRemoval;
import com.pb.sawdust.data.census.pums.transform.PumaDataTableTransformation;
import com.pb.sawdust.data.census.pums.transform.PumaTablesTransformation;
import com.pb.sawdust.model.builder.parser.FunctionBuilder;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.read.TableReader;
import com.pb.sawdust.tabledata.transform.column.DataColumnAddition;
import com.pb.sawdust.tabledata.transform.column.DataColumnCoercion;
import com.pb.sawdust.tabledata.transform.column.DataColumnRemoval;
import com.pb.sawdust.util.Filter;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The {@code TablePumaDataReaderSpecReader} is a class for reading a user customized PUMA data table (or tables),
 * and converting them into PUMA tables. The PUMA tables are loaded the first time any of them is requested, and are
 * held from then on.
 * <p>
 * The input puma tables, once processed from the specification data table, are converted into {@link PumaTables}
 * objects. A {@code PumaTables} object consists of two data tables: a household table and a person table, and a
 * mapping between the two of each household row to person rows. In addition, each PUMA table is associated with a
 * PUMA data type (a reference to the expected data relationships between households and persons, as well as the PUMAs
 * contained in the table). <i>All definitions for a single table must have the same PUMA data type</i>
 * <p>
 * The input data table may contain data from several separate PUMA tables. Each table in the input data must contain
 * columns describing the household and person entries of the resulting PUMA tables, as well as columns describing the
 * transformation of the input columns to the resulting household and person columns. The input table must contain
 * the following columns:
 * 
 * <h2>Column descriptions</h2>
 *
 * <table border='1' cellpadding='5' cellspacing='0'>
 * <caption>Specification column names</caption>
 *   <tr>
 *     <th>Column name</th>
 *     <th>Description</th>
 *   </tr>
 *   <tr>
 *     <td>type</td>
 *     <td>the type of entry: household, person, or puma</td>
 *   </tr>
 *   <tr>
 *     <td>entry</td>
 *     <td>entry for the row, which describes the column to which the transformation described in this row will be
 *         applied (for household and person entries), the table for which the description in this row is being
 *         modified (for "other" puma entries), or the PUMA(s) which should be included in the resulting PUMA table
 *         (for PUMA entries).</td>
 *   </tr>
 *   <tr>
 *     <td>filter</td>
 *     <td>for puma table rows, the puma data type, as discussed in the {@link PumaData} class. The other allowed
 *         values are those defined by the {@link FilterType}, which trigger one of the row-table transformations,
 *         or a filter expression. The values can be specified in any case.</td>
 *   </tr>
 *   <tr>
 *     <td>transformation</td>
 *     <td>the definition for the row; its meaning depends on the type, entry and filter of the row (see below).
 *         </td>
 *   </tr>
 * </table>
 * <p>
 * The following entry describes the expected entries for PUMA table descriptions. Columns not described may be empty or
 * have any value, unless specified by the user transformation definition.
 *
 *
 * <table border='1' cellpadding='5' cellspacing='0'>
 * <caption>Puma descriptions</caption>
 *   <tr>
 *     <th>entry</th>
 *     <th>filter</th>
 *     <th>transformation</th>
 *   </tr>
 *   <tr>
 *     <td>puma</td>
 *     <td>state fips code</td>
 *     <td>semicolon delimited list of puma codes to use</td>
 *   </tr>
 *   <tr>
 *     <td>table name (defaults to puma_table if empty)</td>
 *     <td>puma data type</td>
 *     <td>file specification; a single file or a pair of files like "filename1;filename2" ,where filename1
 *         corresponds to the file containing the household entries, and filename2 corresponds to the file
 *         containing the person entries (if they are different)</td>
 *   </tr>
 *   <tr>
 *     <td>table name for new table</td>
 *     <td>join</td>
 *     <td>semicolon delimited list of tables to be joined together</td>
 *   </tr>
 *   <tr>
 *     <td>table name to be dropped</td>
 *     <td>drop</td>
 *     <td>none</td>
 *   </tr>
 * </table>
 *
 * The following tables describe the expected entries for table column descriptions only (e.g. not the <i>puma</i>
 * or <i>other</i> rows defined above).
 *
 * <table border='1' cellpadding='5' cellspacing='0'>
 * <caption>Column/Row transformations</caption>
 *   <tr>
 *     <th>entry</th>
 *     <th>filter</th>
 *     <th>transformation</th>
 *     <th>comments</th>
 *   </tr>
 *   <tr>
 *     <td>column name</td>
 *     <td>type</td>
 *     <td>target column type</td>
 *     <td>the column with the given name will be switched to the specified type</td>
 *   </tr>
 *   <tr>
 *     <td>new column name</td>
 *     <td>new_&lt;type&gt;</td>
 *     <td>definition for the new column values</td>
 *     <td>given name must not match a puma column name; can use other columns in the
 *         input table to define the transformation</td>
 *   </tr>
 *   <tr>
 *     <td>column name</td>
 *     <td>delete</td>
 *     <td>none</td>
 *     <td>the column with the given name will be removed from the table</td>
 *   </tr>
 *   <tr>
 *     <td>column name</td>
 *     <td>none, or a filter expression</td>
 *     <td>the column definition</td>
 *     <td>the column is transformed using the definition and, if given, the filter expression</td>
 *   </tr>
 *   <tr>
 *     <td><i>irrelevant</i></td>
 *     <td>delete_row</td>
 *     <td>remove row from table when evaluates to non-false</td>
 *     <td>remove all entries which evaluate to non-zero</td>
 *   </tr>
 * </table>
 * 
 * @param <H> {@code PumaDataHouseholdField} implementation for the household field enum for the expected PUMA data types
 * @param <P> {@code PumaDataPersonField} implementation for the person field enum for the expected PUMA data types
 *
 */
public abstract class TablePumaDataReaderSpecReader<H extends Enum<H> & PumaDataField.PumaDataHouseholdField,
                                                    P extends Enum<P> & PumaDataField.PumaDataPersonField>
            implements PumaTablesReader {
    /** The default column name holding the entry type */
    public static final String TYPE_COLUMN_NAME = "type";

    /** The default column name holding the entry */
    public static final String ENTRY_COLUMN_NAME = "entry";

    /** The default column name holding the filter */
    public static final String FILTER_COLUMN_NAME = "filter";

    /** The default column name holding the definition */
    public static final String DEFINITION_COLUMN_NAME = "transformation";

    /** The default table name */
    public static final String DEFAULT_TABLE_NAME = "puma_table";

    /** The prefix to add to pums table names if they are meant to be deleted */
    public static final String DELETE_TABLE_PREFIX = "%%DELETE_TABLE%%";
    private static final Object DELETE_TABLE_SENTINAL = new Object();

    private final FunctionBuilder functionBuilder;

    //each spec is mapped by name. if the spec is a join, then there is a string array describing the tables to be joined, and the transformations
    //to be applied to the joined pums tables
    private final Map<String,Object> specs = new LinkedHashMap<String,Object>();
    private final Map<String,PumaTables> tables = new HashMap<String,PumaTables>();

    /**
     * Constructor for a {@code TablePumaDataReaderSpecReader}.
     *
     * @param functionBuilder
     *        builder used to create the function for special definition columns
     * @param specTable
     *        data table describing how to read the specified table(s)
     */
    public TablePumaDataReaderSpecReader(FunctionBuilder functionBuilder,DataTable specTable) {
        this.functionBuilder = functionBuilder;
        parseTable(specTable);
    }

    /**
     * Help method for reading a file defined in the spec;
     * <i>implementations should overwrite this method if the directory location, for instance, 
     * is only known at run time.</i>
     *
     * @param fileEntry
     *        entry for the file in the spec
     * @return
     *        actual file to be read
     */
    protected String getFile(String fileEntry) {
        return fileEntry;
    }

    /**
     * Method to generate the implementation of {@code DataTable} from a given table reader.
     *
     * @param reader
     *        {@code TableReader} to read
     * @return
     *        {@code DataTable} built from the given reader
     */
    protected abstract DataTable getTable(TableReader reader);

    /**
     * Method to provide a version of a PumaTables whose household and person tables can have rows
     * added to them (for the sake of being able to "join" puma tables).
     *
     * @param pumaTables PumaTables get joinable puma tables for
     * @return puma tables holding the data of {@code pumaTables}, to which further rows can be added
     */
    protected abstract PumaTables getJoinablePumaTables(PumaTables pumaTables);


    @Override
    public synchronized PumaTables getPumaTables(String name) {
        if (!specs.containsKey(name))
            throw new IllegalArgumentException("Spec name not found: " + name);

        if (tables.size() == 0) //tables have not been loaded
            loadTables();

        return tables.get(name);
    }

    private void loadTables() {
        for (String t : specs.keySet()) {
            Object o = specs.get(t);
            if (o instanceof PumaDataReaderSpec)
                tables.put(t,PumaTables.readGroup((PumaDataReaderSpec)o));
            else if (o == DELETE_TABLE_SENTINAL)
                tables.remove(t.substring(DELETE_TABLE_PREFIX.length()));
            else {
                String[] tableNames = (String[])((Object[])o)[0];
                PumaTables pt = getJoinablePumaTables(tables.get(tableNames[0]));
                pt.setDataCoercion(true);
                DataTable hh = pt.getHouseholdTable();
                DataTable person = pt.getPersonTable();
                for (int i = 1;i < tableNames.length;i++)
                    for (PumaDataGroup group : tables.get(tableNames[i])) {
                        hh.addRow(group.getHouseholdRow());
                        for (DataRow pRow : group.getPersonRows())
                            person.addRow(pRow);
                    }
                Object transformation = ((Object[])o)[1];
                if (transformation != null)
                    pt = ((PumaTablesTransformation)transformation).transformTables(pt);

                tables.put(t,pt);
            }
        }
    }

    //todo: i am preety sure this code can be cleaned up considerably

    //private parsing helpers
    private String parsePumaRowTableName(DataRow row) {
        String tableName = row.getCellAsString(ENTRY_COLUMN_NAME);
        if (tableName.equals(""))
            tableName = DEFAULT_TABLE_NAME;
        return tableName;
    }

    private PumaData parsePumaRowPumaData(DataRow row,PumaData currentPumaData,String currentTable) {
        String entry = row.getCellAsString(FILTER_COLUMN_NAME).toUpperCase();
        PumaData newPumaData = entry.equals("") ? currentPumaData : PumaData.valueOf(entry);
        if (currentPumaData != null && currentPumaData != newPumaData) //previous exists, but there is a version mismatch
            throw new IllegalStateException(String.format("Definitions for a single puma table (%s) must all have the same puma data type: %s vs. %s",
                    currentTable,currentPumaData,newPumaData));
        return newPumaData;
    }

    private Map<String,String> parsePumaRowFiles(DataRow row) {
        Map<String,String> fileMap = new HashMap<String,String>();
        String files = row.getCellAsString(DEFINITION_COLUMN_NAME);
        if (!files.equals("")) { //puma files are defined; for now one file for the entire table
            String[] filePair = files.split(";");
            String file1 = getFile(filePair[0]);
            switch (filePair.length) {
                case 1 : fileMap.put(file1,file1);
                         break;
                case 2 : fileMap.put(file1,getFile(filePair[1]));
                         break;
                default : throw new IllegalStateException("At most two files may be specified for a puma table line: " + Arrays.toString(filePair));
            }
        }
        return fileMap;
    }

    private void parseTable(DataTable table) {
        //collected state
        String currentTable = null;
        PumaData currentPumaData = null;
        Map<String,String> fileMap = new HashMap<String,String>();
        Set<H> householdEntries = new LinkedHashSet<H>();
        Set<P> personEntries = new LinkedHashSet<P>();
        List<PumaDataTableTransformation> transformations = new LinkedList<PumaDataTableTransformation>();
        Set<Puma> pumaSet = new HashSet<Puma>();
        Map<PumaDataType,Filter<Object[]>> lineFilters = new EnumMap<PumaDataType,Filter<Object[]>>(PumaDataType.class);
        Map<String,PumaData> tablePumaDataMap = new HashMap<String,PumaData>();
        boolean inJoin = false;

        //parse
        for (DataRow row : table) {
            PumaDataType transformationType = PumaDataType.HOUSEHOLD; //default
            switch (TypeType.getTypeTypeForName(row.getCellAsString(TYPE_COLUMN_NAME))) {
                case PUMA:
                    switch (EntryType.getEntryTypeForName(row.getCellAsString(ENTRY_COLUMN_NAME))) {
                        case PUMA: //the filter column holds the state fips code; the definition column holds a semicolon separated list of pumas to select
                            {
                                int stateFips = Integer.parseInt(row.getCellAsString(FILTER_COLUMN_NAME).trim());
                                for (String s : row.getCellAsString(DEFINITION_COLUMN_NAME).split(";"))
                                    pumaSet.add(new Puma(stateFips,Integer.parseInt(s.trim())));
                            }
                            break;
                        case OTHER: //describes a puma table
                            {
                                //get previous spec information if it exists, and reset for new spec
                                String tableName = parsePumaRowTableName(row);
                                if (currentTable == null) //first iteration
                                    currentTable = tableName;
                                else if (!currentTable.equals(tableName)) {  //a new table is started
                                    if (inJoin) { //creating a join
                                        //set spec
                                        ((Object[])specs.get(currentTable))[1] = new PumaTablesTransformation(transformations);
                                        inJoin = false;
                                    } else {
                                        //add previous table definition
                                        addToSpecs(currentTable,new TablePumaDataReaderSpec(currentPumaData,householdEntries, personEntries, fileMap,transformations,pumaSet,lineFilters));
                                        tablePumaDataMap.put(currentTable,currentPumaData);
                                    }

                                    //reset for next
                                    householdEntries.clear();
                                    personEntries.clear();
                                    fileMap.clear();
                                    transformations.clear();
                                    pumaSet.clear();
                                    lineFilters.clear();
                                    currentTable = tableName;
                                    currentPumaData = null;
                                }

                                //see that row has valid information
                                switch (FilterType.getFilterTypeForName(row.getCellAsString(FILTER_COLUMN_NAME))) {
                                    case JOIN: //joining tables; the definition holds the tables to be joined and not the function(s) to be evaluated
                                        {
                                            String[] tables = row.getCellAsString(DEFINITION_COLUMN_NAME).split(";");
                                            if (tables.length < 2)
                                                throw new IllegalStateException(String.format("Join (%s) must specify at least two tables: %s",currentTable,Arrays.toString(tables)));
                                            //all puma data types must match up
                                            currentPumaData = null;
                                            for (String t : tables) {
                                                if (!specs.containsKey(t))
                                                    throw new IllegalStateException("Table to join not found: " + t);
                                                if (currentPumaData == null)
                                                    currentPumaData = tablePumaDataMap.get(t);
                                                else if (currentPumaData != tablePumaDataMap.get(t))
                                                    throw new IllegalStateException(String.format("All joined tables (for %s) must have identical PumaData types: %s vs %s",
                                                                                                  currentTable,currentPumaData,tablePumaDataMap.get(t)));
                                            }
                                            addToSpecs(currentTable,new Object[]{tables,null}); //transformation not known until the join's rows are parsed
                                            tablePumaDataMap.put(currentTable,currentPumaData);
                                            inJoin = true;
                                        }
                                        break;
                                    case DROP:
                                        if (!specs.containsKey(currentTable))
                                            throw new IllegalStateException("Table to drop not found: " + currentTable);
                                        addToSpecs(DELETE_TABLE_PREFIX + currentTable,DELETE_TABLE_SENTINAL);
                                        currentTable = null; //reset
                                        break;
                                    case TYPE:
                                    case NEW_BYTE:
                                    case NEW_SHORT:
                                    case NEW_INT:
                                    case NEW_LONG:
                                    case NEW_FLOAT:
                                    case NEW_DOUBLE:
                                    case DELETE:
                                        throw new IllegalStateException("Invalid filter for puma entry: " + FilterType.getFilterTypeForName(row.getCellAsString(FILTER_COLUMN_NAME)));
                                    case OTHER: //define specification
                                        currentPumaData = parsePumaRowPumaData(row,currentPumaData,currentTable);
                                        fileMap.putAll(parsePumaRowFiles(row));
                                        break;
                                }
                            }
                        break;
                    }
                    break;
                case PERSON:
                    transformationType = PumaDataType.PERSON;
                case HOUSEHOLD:
                    if (currentPumaData == null)
                        throw new IllegalStateException("Must define puma data type before performing table specifications: " + currentTable);

                    PumaDataDictionary<H,P> dictionary = (PumaDataDictionary<H,P>)currentPumaData.getDictionary();
                    String column = row.getCellAsString(ENTRY_COLUMN_NAME);

                    //see if it is puma column
                    boolean isPumaColumn = true;
                    try {
                        switch (transformationType) {
                            case HOUSEHOLD : householdEntries.add(Enum.valueOf(dictionary.getHouseholdFieldClass(),column));
                                             break;
                            case PERSON : personEntries.add(Enum.valueOf(dictionary.getPersonFieldClass(),column));
                        }
                    } catch (IllegalArgumentException e) {
                        isPumaColumn = false;
                    }

                    DataType newType = null;
                    switch (FilterType.getFilterTypeForName(row.getCellAsString(FILTER_COLUMN_NAME))) {
                        case DROP :
                        case JOIN:
                            throw new IllegalStateException("Invalid filter entry for household/person row: " + row.getCellAsString(FILTER_COLUMN_NAME));
                        case TYPE: //change type of column
                            {
                                DataType type = DataType.valueOf(row.getCellAsString(DEFINITION_COLUMN_NAME).toUpperCase());
                                transformations.add(new PumaColumnWiseDataTableTransformation(new DataColumnCoercion(column,type),dictionary,transformationType));
                                break;
                            }
                        case NEW_DOUBLE:
                            if (newType == null) newType = DataType.DOUBLE;
                        case NEW_FLOAT:
                            if (newType == null) newType = DataType.FLOAT;
                        case NEW_LONG:
                            if (newType == null) newType = DataType.LONG;
                        case NEW_INT:
                            if (newType == null) newType = DataType.INT;
                        case NEW_SHORT:
                            if (newType == null) newType = DataType.SHORT;
                        case NEW_BYTE: //create new column
                            if (newType == null) newType = DataType.BYTE;
                            {
                                if (isPumaColumn)
                                    throw new IllegalStateException("Cannot add a new column which is already a puma column name: " + column);
                                String definition = row.getCellAsString(DEFINITION_COLUMN_NAME);
                                if (definition.trim().equals("")) definition = "0.0";
                                ParameterizedNumericFunction function = functionBuilder.buildFunction(definition);
                                transformations.add(new PumaColumnWiseDataTableTransformation(new DataColumnAddition(column,newType,new ParameterizedDataRowFunction(function,newType)),dictionary,transformationType));
                            }
                            break;
                        case DELETE: //remove column
                            transformations.add(new PumaColumnWiseDataTableTransformation(new DataColumnRemoval(column),dictionary,transformationType));
                            break;
                        case FILTER_ROW:
                            throw new IllegalStateException("filter_row not implemented at this time.");
                        case DELETE_ROW:
                            //all that needs to be done here is to create an anon implementation for row removal
                            {
                                String definition = row.getCellAsString(DEFINITION_COLUMN_NAME);
                                final ParameterizedDataRowFunction function = new ParameterizedDataRowFunction(functionBuilder.buildFunction(definition));
                                final PumaDataType tType = transformationType;
                                Filter<PumaTables.PumaDataRow> filter = new Filter<PumaTables.PumaDataRow>() {
                                    private volatile PumaDataRowGenerator rowGenerator;
                                    private final AtomicBoolean generatorBuilt = new AtomicBoolean(false);
                                    private synchronized void buildGenerator(PumaTables.PumaDataRow row) {
                                        if (generatorBuilt.get())
                                            return; //first check to make sure another thread didnt already build it
                                        rowGenerator = new PumaDataRowGenerator(row,tType);
                                        generatorBuilt.set(true);
                                    }

                                    @Override
                                    public boolean filter(PumaTables.PumaDataRow row) {
                                        if (!generatorBuilt.get())
                                            buildGenerator(row);
                                        return function.applyInt(rowGenerator.getRow(row)) != 0;
                                    }
                                };
                                PumaDataRowsRemoval removal = new PumaDataRowsRemoval(dictionary,transformationType,filter);
                                transformations.add(removal);
                                if (transformationType == PumaDataType.HOUSEHOLD) //add the complementary removal as well
                                    transformations.add(removal.getComplementaryRemoval());
                            }
                            break;
                        case OTHER: //define specification
                            String transformation = row.getCellAsString(DEFINITION_COLUMN_NAME);
                            if (!transformation.trim().equals("")) {
                                String filter = row.getCellAsString(FILTER_COLUMN_NAME);
                                if (filter.trim().equals("")) filter = null;
                                transformations.add(SpecPumaTransformationFunction.getTransformation(dictionary,column,functionBuilder.buildFunction(transformation),filter == null ? null : functionBuilder.buildFunction(filter),transformationType));
                            }
                            break;
                    }
                    break;
            }
        }
        if (currentTable != null) {
            if (inJoin) //the last table is a join: set its transformation
                ((Object[])specs.get(currentTable))[1] = new PumaTablesTransformation(transformations);
            else
                addToSpecs(currentTable,new TablePumaDataReaderSpec(currentPumaData,householdEntries,personEntries,fileMap,transformations,pumaSet,lineFilters));
        }
    }

    private void addToSpecs(String name,Object o) {
        if (specs.containsKey(name))
            throw new IllegalArgumentException("Repeated table name: " + name);
        specs.put(name,o);
    }

    private class TablePumaDataReaderSpec extends SimplePumaDataReaderSpec<H,P> {
        private TablePumaDataReaderSpec(PumaData pumaData,
                                     Set<H> householdFields,Set<P> personFields,
                                     Map<String,String> files,List<PumaDataTableTransformation> transformations,
                                     Set<Puma> allowedPumas,Map<PumaDataType,Filter<Object[]>> lineFilter) {
            super(pumaData.getReader(files),pumaData.getDictionary(),householdFields,
                                                                                        personFields,
                                                                                        null,
                                                                                        allowedPumas,
                                                                                        Arrays.asList(new PumaTablesTransformation(transformations)),lineFilter);
       
        }

        @Override
        public DataTable getTable(TableReader reader) {
            DataTable table = TablePumaDataReaderSpecReader.this.getTable(reader);
            table.setDataCoersion(true);
            return table;
        }
    }

    private enum TypeType {
        PUMA("puma"),
        HOUSEHOLD("household","hh"),
        PERSON("person","p");

        private final Set<String> typeNames;
        TypeType(String...typeNames) {
            this.typeNames = new HashSet<String>(Arrays.asList(typeNames));
        }

        private static Set<String> getAllPossibleTypeNames() {
            Set<String> names = new HashSet<String>();
            for (TypeType type : TypeType.values())
                names.addAll(type.typeNames);
            return names;
        }

        private static TypeType getTypeTypeForName(String name) {
            name = name.toLowerCase();
            for (TypeType type : TypeType.values())
                for (String typeName : type.typeNames)
                    if (typeName.equals(name))
                        return type;
            throw new IllegalArgumentException("Type not found for name " + name + "; valid options are " + getAllPossibleTypeNames());
        }
    }

    private enum EntryType {
        PUMA("puma"),
        OTHER;

        private final Set<String> typeNames;
        EntryType(String...typeNames) {
            this.typeNames = new HashSet<String>(Arrays.asList(typeNames));
        }

        private static Set<String> getAllPossibleTypeNames() {
            Set<String> names = new HashSet<String>();
            for (EntryType type : EntryType.values())
                names.addAll(type.typeNames);
            return names;
        }

        private static EntryType getEntryTypeForName(String name) {
            name = name.toLowerCase();
            for (EntryType type : EntryType.values())
                for (String typeName : type.typeNames)
                    if (typeName.equals(name))
                        return type;
            return EntryType.OTHER;
        }
    }

    private enum FilterType {
        TYPE("type"),
        NEW_BYTE("new_byte"),
        NEW_SHORT("new_short"),
        NEW_INT("new_int"),
        NEW_LONG("new_long"),
        NEW_FLOAT("new_float"),
        NEW_DOUBLE("new_double","new"),
        DELETE("delete"),
        FILTER_ROW("filter_row"),
        DELETE_ROW("delete_row"),
        JOIN("join"),
        DROP("drop"),
        OTHER();

        private final Set<String> typeNames;
        FilterType(String...typeNames) {
            this.typeNames = new HashSet<String>(Arrays.asList(typeNames));
        }

        private static Set<String> getAllPossibleTypeNames() {
            Set<String> names = new HashSet<String>();
            for (FilterType type : FilterType.values())
                names.addAll(type.typeNames);
            return names;
        }

        private static FilterType getFilterTypeForName(String name) {
            name = name.toLowerCase();
            for (FilterType type : FilterType.values())
                for (String typeName : type.typeNames)
                    if (typeName.equals(name))
                        return type;
            return FilterType.OTHER;
        }
    }
}
