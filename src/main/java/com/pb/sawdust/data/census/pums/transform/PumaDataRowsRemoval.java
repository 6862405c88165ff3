package com.pb.sawdust.data.census.pums.transform;

import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataField;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.util.Filter;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes the rows of the household or the person table that a filter marks.
 */
public class PumaDataRowsRemoval implements PumaDataTableTransformation {
    private final PumaDataDictionary<?,?> dictionary;
    private final PumaDataType type;
    private final Filter<PumaTables.PumaDataRow> filter;

    /**
     * @param dictionary the dictionary of the tables' data type
     * @param type the table to remove rows from
     * @param filter marks the rows to remove
     */
    public PumaDataRowsRemoval(PumaDataDictionary<?,?> dictionary, PumaDataType type, Filter<PumaTables.PumaDataRow> filter) {
        this.dictionary = dictionary;
        this.type = type;
        this.filter = filter;
    }

    @Override
    public void transform(PumaTables tables) {
        (type == PumaDataType.HOUSEHOLD ? tables.getHouseholdTable() : tables.getPersonTable())
                .deleteRows(row -> filter.filter(new PumaTables.PumaDataRow(row.getColumnNames(),row.getValues())));
    }

    /**
     * Get the removal to apply after this one, which removes the persons whose household is no longer in the
     * household table: after a household removal, the persons of the removed households.
     *
     * @return the complementary removal
     */
    public PumaDataRowsRemoval getComplementaryRemoval() {
        return new PumaDataRowsRemoval(dictionary,PumaDataType.PERSON,null) {
            @Override
            public void transform(PumaTables tables) {
                final Set<Object> households = new HashSet<Object>();
                for (DataRow row : tables.getHouseholdTable())
                    households.add(row.getCell(PumaDataField.HOUSEHOLD_ID));
                tables.getPersonTable().deleteRows(row -> !households.contains(row.getCell(PumaDataField.HOUSEHOLD_ID)));
            }
        };
    }
}
