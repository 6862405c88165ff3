/*
 * Pairs one household row with the rows of its persons. PumaTables.iterator builds one per
 * household row, handing over an empty list when no person shares the household id.
 */
package com.pb.sawdust.data.census.pums;

import com.pb.sawdust.tabledata.DataRow;

import java.util.List;

/**
 * A {@code PumaDataGroup} is one household with its persons.
 */
public class PumaDataGroup {
    private final DataRow householdRow;
    private final List<DataRow> personRows;

    PumaDataGroup(DataRow householdRow, List<DataRow> personRows) {
        this.householdRow = householdRow;
        this.personRows = personRows;
    }

    public DataRow getHouseholdRow() {
        return householdRow;
    }

    public List<DataRow> getPersonRows() {
        return personRows;
    }
}
