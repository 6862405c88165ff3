package com.pb.sawdust.data.census.pums.transform;

import com.pb.sawdust.data.census.pums.PumaTables;

import java.util.List;

/**
 * The {@code PumaTablesTransformation} applies a list of table transformations to PUMA tables, in order.
 */
public class PumaTablesTransformation {
    private final List<PumaDataTableTransformation> transformations;

    /**
     * @param transformations the transformations; the list is copied
     */
    public PumaTablesTransformation(List<PumaDataTableTransformation> transformations) {
        this.transformations = List.copyOf(transformations);
    }

    /**
     * Transform tables in place.
     *
     * @param tables the tables
     * @return {@code tables}, transformed
     */
    public PumaTables transformTables(PumaTables tables) {
        for (PumaDataTableTransformation transformation : transformations)
            transformation.transform(tables);
        return tables;
    }
}
