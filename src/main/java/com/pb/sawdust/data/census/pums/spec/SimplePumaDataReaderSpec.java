package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.data.census.pums.Puma;
import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataField;
import com.pb.sawdust.data.census.pums.PumaDataGroup;
import com.pb.sawdust.data.census.pums.PumaDataReader;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.transform.PumaTablesTransformation;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.ListDataTable;
import com.pb.sawdust.tabledata.read.TableReader;
import com.pb.sawdust.util.Filter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@code SimplePumaDataReaderSpec} holds what it is given; collections are copied.
 *
 * @param <H> the household field enum
 * @param <P> the person field enum
 */
public class SimplePumaDataReaderSpec<H extends Enum<H> & PumaDataField.PumaDataHouseholdField,
                                      P extends Enum<P> & PumaDataField.PumaDataPersonField> implements PumaDataReaderSpec {
    private final PumaDataReader reader;
    private final PumaDataDictionary<H,P> dictionary;
    private final Set<H> householdFields;
    private final Set<P> personFields;
    private final Filter<PumaDataGroup> householdFilter;
    private final Set<Puma> allowedPumas;
    private final List<PumaTablesTransformation> transformations;
    private final Map<PumaDataType,Filter<Object[]>> lineFilters;

    /**
     * @param reader the reader of the PUMS files
     * @param dictionary the dictionary of the data type
     * @param householdFields the household fields to read; all of them if empty
     * @param personFields the person fields to read; all of them if empty
     * @param householdFilter the filter marking the households to keep, or {@code null} to keep all
     * @param allowedPumas the PUMAs whose households are read; all if empty
     * @param transformations the transformations applied to the tables read, in order
     * @param lineFilters for each kind of record, a filter marking the file lines to read
     */
    public SimplePumaDataReaderSpec(PumaDataReader reader, PumaDataDictionary<H,P> dictionary, Set<H> householdFields, Set<P> personFields,
                                    Filter<PumaDataGroup> householdFilter, Set<Puma> allowedPumas,
                                    List<PumaTablesTransformation> transformations, Map<PumaDataType,Filter<Object[]>> lineFilters) {
        this.reader = reader;
        this.dictionary = dictionary;
        this.householdFields = new LinkedHashSet<H>(householdFields);
        this.personFields = new LinkedHashSet<P>(personFields);
        this.householdFilter = householdFilter;
        this.allowedPumas = Set.copyOf(allowedPumas);
        this.transformations = List.copyOf(transformations);
        this.lineFilters = Map.copyOf(lineFilters);
    }

    @Override
    public PumaDataReader getReader() {
        return reader;
    }

    @Override
    public PumaDataDictionary<H,P> getDictionary() {
        return dictionary;
    }

    @Override
    public Set<H> getHouseholdFields() {
        return householdFields;
    }

    @Override
    public Set<P> getPersonFields() {
        return personFields;
    }

    @Override
    public Filter<PumaDataGroup> getHouseholdFilter() {
        return householdFilter;
    }

    @Override
    public Set<Puma> getAllowedPumas() {
        return allowedPumas;
    }

    @Override
    public List<PumaTablesTransformation> getTransformations() {
        return transformations;
    }

    @Override
    public Map<PumaDataType,Filter<Object[]>> getLineFilters() {
        return lineFilters;
    }

    @Override
    public DataTable getTable(TableReader reader) {
        return new ListDataTable(reader);
    }
}
