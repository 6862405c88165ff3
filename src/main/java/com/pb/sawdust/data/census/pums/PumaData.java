package com.pb.sawdust.data.census.pums;

import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.util.exceptions.RuntimeIOException;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The {@code PumaData} enum lists the PUMS data types.
 */
public enum PumaData {
    /**
     * The American Community Survey PUMS comma separated files: a header row, and the column RT holding H for a
     * household record and P for a person record.
     */
    ACS(new PumaDataDictionary<>(AcsHouseholdField.class,AcsPersonField.class));

    private final PumaDataDictionary<?,?> dictionary;

    PumaData(PumaDataDictionary<?,?> dictionary) {
        this.dictionary = dictionary;
    }

    @SuppressWarnings("unchecked")
    public <H extends Enum<H> & PumaDataField.PumaDataHouseholdField, P extends Enum<P> & PumaDataField.PumaDataPersonField> PumaDataDictionary<H,P> getDictionary() {
        return (PumaDataDictionary<H,P>) dictionary;
    }

    /**
     * Get a reader of PUMS files.
     *
     * @param files each household file mapped to the file holding its persons (itself if one file holds both); the
     *        map is copied
     * @return the reader
     */
    public PumaDataReader getReader(Map<String,String> files) {
        final Map<String,String> filePairs = Map.copyOf(files);
        return (type,consumer) -> {
            String recordType = type == PumaDataType.HOUSEHOLD ? "H" : "P";
            for (Map.Entry<String,String> pair : filePairs.entrySet()) {
                try (Reader reader = Files.newBufferedReader(Paths.get(type == PumaDataType.HOUSEHOLD ? pair.getKey() : pair.getValue()));
                     CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(reader)) {
                    for (CSVRecord record : parser)
                        if (record.get("RT").equals(recordType))
                            consumer.accept(record.toMap());
                } catch (IOException e) {
                    throw new RuntimeIOException(e);
                }
            }
        };
    }

    /** The household fields of {@link #ACS}. */
    public enum AcsHouseholdField implements PumaDataField.PumaDataHouseholdField {
        SERIALNO(DataType.STRING),
        ST(DataType.INT),
        PUMA(DataType.INT),
        NP(DataType.INT),
        WGTP(DataType.INT),
        HINCP(DataType.INT),
        VEH(DataType.INT);

        private final DataType type;

        AcsHouseholdField(DataType type) {
            this.type = type;
        }

        @Override
        public DataType getType() {
            return type;
        }
    }

    /** The person fields of {@link #ACS}. */
    public enum AcsPersonField implements PumaDataField.PumaDataPersonField {
        SERIALNO(DataType.STRING),
        SPORDER(DataType.INT),
        AGEP(DataType.INT),
        SEX(DataType.INT),
        PWGTP(DataType.INT);

        private final DataType type;

        AcsPersonField(DataType type) {
            this.type = type;
        }

        @Override
        public DataType getType() {
            return type;
        }
    }
}
