package com.pb.sawdust.data.census.pums;

/**
 * A {@code PumaDataDictionary} names the household and person field enums of a PUMS data type.
 *
 * @param <H> the household field enum
 * @param <P> the person field enum
 */
public class PumaDataDictionary<H extends Enum<H> & PumaDataField.PumaDataHouseholdField,
                                P extends Enum<P> & PumaDataField.PumaDataPersonField> {
    private final Class<H> householdFieldClass;
    private final Class<P> personFieldClass;

    PumaDataDictionary(Class<H> householdFieldClass, Class<P> personFieldClass) {
        this.householdFieldClass = householdFieldClass;
        this.personFieldClass = personFieldClass;
    }

    public Class<H> getHouseholdFieldClass() {
        return householdFieldClass;
    }

    public Class<P> getPersonFieldClass() {
        return personFieldClass;
    }
}
