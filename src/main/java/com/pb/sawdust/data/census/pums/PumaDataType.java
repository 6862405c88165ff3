package com.pb.sawdust.data.census.pums;

/**
 * The kinds of PUMS records.
 */
public enum PumaDataType {
    HOUSEHOLD,
    PERSON
}
