package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.data.census.pums.Puma;
import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataField;
import com.pb.sawdust.data.census.pums.PumaDataGroup;
import com.pb.sawdust.data.census.pums.PumaDataReader;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.transform.PumaTablesTransformation;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.read.TableReader;
import com.pb.sawdust.util.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@code PumaDataReaderSpec} describes what {@link com.pb.sawdust.data.census.pums.PumaTables#readGroup} reads.
 */
public interface PumaDataReaderSpec {
    PumaDataReader getReader();

    PumaDataDictionary<?,?> getDictionary();

    /** @return the household fields to read; all of them if empty */
    Set<? extends PumaDataField> getHouseholdFields();

    /** @return the person fields to read; all of them if empty */
    Set<? extends PumaDataField> getPersonFields();

    /** @return the filter marking the households to keep, or {@code null} to keep all */
    Filter<PumaDataGroup> getHouseholdFilter();

    /** @return the PUMAs whose households are read; all if empty */
    Set<Puma> getAllowedPumas();

    List<PumaTablesTransformation> getTransformations();

    /** @return for each kind of record, a filter marking the file lines (their values) to read */
    Map<PumaDataType,Filter<Object[]>> getLineFilters();

    /**
     * Build a data table.
     *
     * @param reader the table's data
     * @return the table
     */
    DataTable getTable(TableReader reader);
}
