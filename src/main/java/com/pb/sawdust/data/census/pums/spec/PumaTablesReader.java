package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.data.census.pums.PumaTables;

/**
 * A {@code PumaTablesReader} provides PUMA tables by name.
 */
public interface PumaTablesReader {
    PumaTables getPumaTables(String name);
}
