package com.pb.sawdust.data.census.pums.transform;

import com.pb.sawdust.data.census.pums.PumaDataDictionary;
import com.pb.sawdust.data.census.pums.PumaDataType;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.tabledata.transform.DataTableTransformation;

/**
 * Applies a data table transformation to the household or the person table.
 */
public class PumaColumnWiseDataTableTransformation implements PumaDataTableTransformation {
    private final DataTableTransformation transformation;
    private final PumaDataType type;

    /**
     * @param transformation the table transformation
     * @param dictionary the dictionary of the tables' data type
     * @param type the table to transform
     */
    public PumaColumnWiseDataTableTransformation(DataTableTransformation transformation, PumaDataDictionary<?,?> dictionary, PumaDataType type) {
        this.transformation = transformation;
        this.type = type;
    }

    @Override
    public void transform(PumaTables tables) {
        transformation.transform(type == PumaDataType.HOUSEHOLD ? tables.getHouseholdTable() : tables.getPersonTable());
    }
}
