package com.pb.sawdust.data.census.pums;

import com.pb.sawdust.tabledata.metadata.DataType;

/**
 * A {@code PumaDataField} is a field of PUMS records, implemented by a PUMS data type's field enums (whose constant
 * names are the field names).
 */
public interface PumaDataField {
    /** The field tying persons to their household, in both kinds of record. */
    String HOUSEHOLD_ID = "SERIALNO";
    /** The household field holding the state's FIPS code. */
    String STATE = "ST";
    /** The household field holding the PUMA number. */
    String PUMA = "PUMA";

    /** @return the field's name */
    String name();

    DataType getType();

    /** A field of household records. */
    interface PumaDataHouseholdField extends PumaDataField {}

    /** A field of person records. */
    interface PumaDataPersonField extends PumaDataField {}
}
