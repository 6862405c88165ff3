package com.pb.sawdust.data.census.pums;

/**
 * A {@code Puma} is a public use microdata area, identified by its state's FIPS code and its number in the state.
 *
 * @param stateFips the state's FIPS code
 * @param puma the area's number
 */
public record Puma(int stateFips, int puma) {}
