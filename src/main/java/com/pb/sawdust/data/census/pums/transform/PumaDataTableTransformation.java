package com.pb.sawdust.data.census.pums.transform;

import com.pb.sawdust.data.census.pums.PumaTables;

/**
 * A {@code PumaDataTableTransformation} changes the household or person table of PUMA tables in place.
 */
public interface PumaDataTableTransformation {
    void transform(PumaTables tables);
}
