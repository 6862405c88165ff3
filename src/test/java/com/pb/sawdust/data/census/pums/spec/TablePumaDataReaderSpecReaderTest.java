/*
 * Tests a reader that builds household and person tables from census microdata by following a spec
 * table of type, entry, filter and transformation rows. Three CSV files are written once into a
 * shared temporary directory. Each test then writes its own spec file and reads the tables for one
 * spec name through a reader whose file lookup points at that directory and whose tables are
 * list-backed. The test compares whole tables, header included. The last tests check how spec
 * mistakes fail, and check directly the value coercion and expression evaluation the spec rows
 * depend on.
 */
package com.pb.sawdust.data.census.pums.spec;

import com.pb.sawdust.data.census.pums.PumaData;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.model.builder.parser.FunctionBuilder;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.ListDataTable;
import com.pb.sawdust.tabledata.metadata.DataType;
import com.pb.sawdust.tabledata.read.CsvTableReader;
import com.pb.sawdust.tabledata.read.TableReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TablePumaDataReaderSpecReaderTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void writePumsFiles() throws IOException {
        // Household A2 has a blank HINCP and A4 is in state 41, so the puma filter and the blank
        // handling both have a row to act on.
        Files.writeString(dir.resolve("h.csv"),String.join("\n","RT,SERIALNO,PUMA,ST,WGTP,NP,HINCP,VEH,ADJINC",
                "H,A1,00101,06,10,2,85000,2,1","H,A2,00101,06,11,1,,0,1","H,A3,00102,06,12,3,61000,1,1","H,A4,00101,41,13,1,5000,1,1",""));
        Files.writeString(dir.resolve("p.csv"),String.join("\n","RT,SERIALNO,SPORDER,ST,PWGTP,AGEP,SEX",
                "P,A1,1,06,10,45,1","P,A1,2,06,10,43,2","P,A2,1,06,11,78,2","P,A3,1,06,12,38,2","P,A3,2,06,12,0,1","P,A4,1,41,13,30,1",""));
        // Household and person rows share one file here, told apart by RT; each kind leaves the
        // other kind's columns blank.
        Files.writeString(dir.resolve("both.csv"),String.join("\n","RT,SERIALNO,PUMA,ST,WGTP,NP,HINCP,VEH,SPORDER,PWGTP,AGEP,SEX",
                "H,B1,00200,41,20,1,39000,1,,,,","P,B1,00200,41,,,,,1,20,29,2","H,B2,00200,41,21,2,41000,0,,,,",
                "P,B2,00200,41,,,,,1,21,61,1","P,B2,00200,41,,,,,2,21,95,2",""));
    }

    /**
     * Each call writes a fresh temp spec file, so calls with different specs never overwrite each
     * other.
     */
    private static PumaTables read(String name, String... specRows) throws IOException {
        Path spec = Files.writeString(Files.createTempFile(dir,"spec",".csv"),"type,entry,filter,transformation\n" + String.join("\n",specRows) + "\n");
        return new TablePumaDataReaderSpecReader<PumaData.AcsHouseholdField,PumaData.AcsPersonField>(new FunctionBuilder(),new ListDataTable(new CsvTableReader(spec))) {
            @Override
            protected String getFile(String fileEntry) {
                return dir.resolve(fileEntry).toString();
            }

            @Override
            protected DataTable getTable(TableReader reader) {
                return new ListDataTable(reader);
            }

            @Override
            protected PumaTables getJoinablePumaTables(PumaTables pumaTables) {
                return new PumaTables(new ListDataTable(pumaTables.getHouseholdTable()),new ListDataTable(pumaTables.getPersonTable()));
            }
        }.getPumaTables(name);
    }

    /**
     * The first row is the column names, so each assertion also checks which columns remain and in
     * what order.
     */
    private static List<List<Object>> rows(DataTable table) {
        List<List<Object>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(table.getColumnNames()));
        for (DataRow row : table)
            rows.add(Arrays.asList(row.getValues()));
        return rows;
    }

    @Test
    void readsTablesFromFilePairsLimitedToPumasAndFromOneFile() throws IOException {
        // The puma row keeps state 6, puma 101 only, so A3 (puma 102) and A4 (state 41) drop out
        // along with their persons; A2's blank income comes back as 0.
        PumaTables tables = read("t","puma,t,acs,h.csv;p.csv","puma,puma,6,101","hh,NP,,","hh,HINCP,,","p,AGEP,,");
        assertEquals(List.of(List.of("SERIALNO","NP","HINCP"),List.of("A1",2,85000),List.of("A2",1,0)),rows(tables.getHouseholdTable()));
        assertEquals(List.of(List.of("SERIALNO","AGEP"),List.of("A1",45),List.of("A1",43),List.of("A2",78)),rows(tables.getPersonTable()));
        assertEquals(2,tables.iterator().next().getPersonRows().size());

        // Without column rows, the single-file spec yields the column set and order asserted
        // below.
        tables = read("one","puma,one,ACS,both.csv");
        assertEquals(List.of("SERIALNO","ST","PUMA","NP","WGTP","HINCP","VEH"),tables.getHouseholdTable().getColumnNames());
        assertEquals(List.of(List.of("SERIALNO","SPORDER","AGEP","SEX","PWGTP"),List.of("B1",1,29,2,20),List.of("B2",1,61,1,21),List.of("B2",2,95,2,21)),
                     rows(tables.getPersonTable()));
    }

    @Test
    void appliesColumnRows() throws IOException {
        // Trace for A1: HINCP 85000 becomes 85 and is then retyped to 85.0; NP 2 > 1 makes VEH 12;
        // rich is 1. A3 gets 61.0 and VEH 11, so rich is also 1. A2, with NP 1, keeps VEH 0 and
        // rich is 0. NP is still usable in the VEH rule although a later row deletes it.
        PumaTables tables = read("t","puma,t,acs,h.csv;p.csv","puma,puma,6,101;102","hh,NP,,","hh,HINCP,,HINCP / 1000","hh,VEH,,",
                "hh,VEH,NP > 1,VEH + 10","hh,HINCP,type,double","hh,rich,new_int,HINCP > 60 && VEH >= 11","hh,zero,new,","hh,NP,delete,",
                "p,AGEP,,","p,age_share,new_float,AGEP / 2.0");
        assertEquals(List.of(List.of("SERIALNO","HINCP","VEH","rich","zero"),List.of("A1",85.0,12,1,0.0),List.of("A2",0.0,0,0,0.0),List.of("A3",61.0,11,1,0.0)),
                     rows(tables.getHouseholdTable()));
        // 45 / 2.0 is stored as the float 22.5 because of new_float.
        assertEquals(List.of("A1",45,22.5f),rows(tables.getPersonTable()).get(1));
    }

    @Test
    void deletesHouseholdRowsWithTheirPersonsAndPersonRows() throws IOException {
        // A2 (VEH 0) is deleted together with its 78-year-old person. The person rule removes A1's
        // age 45 and A3's age 0. With no puma row, A4 stays.
        PumaTables tables = read("t","puma,t,acs,h.csv;p.csv","hh,VEH,,","hh,,delete_row,VEH == 0","p,AGEP,,","p,,delete_row,AGEP < 1 || AGEP > 44");
        assertEquals(List.of(List.of("SERIALNO","VEH"),List.of("A1",2),List.of("A3",1),List.of("A4",1)),rows(tables.getHouseholdTable()));
        assertEquals(List.of(List.of("SERIALNO","AGEP"),List.of("A1",43),List.of("A3",38),List.of("A4",30)),rows(tables.getPersonTable()));
    }

    @Test
    void joinsTablesAndDropsASource() throws IOException {
        // Two sources, a join named ab with its own new column, then a drop of b.
        String[] spec = {"puma,a,acs,h.csv;p.csv","puma,puma,6,101","hh,NP,,","p,AGEP,,","puma,b,acs,both.csv","hh,NP,,","p,AGEP,,",
                         "puma,ab,join,a;b","hh,big,new_int,NP > 1","puma,b,drop,"};
        PumaTables joined = read("ab",spec);
        assertEquals(List.of(List.of("SERIALNO","NP","big"),List.of("A1",2,1),List.of("A2",1,0),List.of("B1",1,0),List.of("B2",2,1)),rows(joined.getHouseholdTable()));
        // Six persons: two for A1, one for A2, one for B1 and two for B2.
        assertEquals(6,rows(joined.getPersonTable()).size() - 1);
        assertEquals(List.of("SERIALNO","NP"),read("a",spec).getHouseholdTable().getColumnNames());
        // Once b is dropped, reading it by name gives null.
        assertEquals(null,read("b",spec));

        //a spec whose last table is the join
        joined = read("ab",Arrays.copyOf(spec,spec.length-1));
        assertEquals(List.of("SERIALNO","NP","big"),joined.getHouseholdTable().getColumnNames());
        // Without the drop row, the join still holds A1, A2, B1 and B2.
        assertEquals(4,rows(joined.getHouseholdTable()).size() - 1);
    }

    /**
     * Passing the actual message as the failure text shows it when the expected fragment is
     * missing.
     */
    private static void assertFails(Class<? extends Exception> type, String message, String name, String... spec) {
        Exception e = assertThrows(type,() -> read(name,spec));
        assertTrue(e.getMessage().contains(message),e.getMessage());
    }

    @Test
    void specMistakesFailWithTheirMessage() {
        // One spec mistake per line: an unknown table type, a name missing from the spec, a new
        // column clashing with an existing one, the unsupported filter_row, an unknown source
        // kind, a join of an undefined table, and three files.
        assertFails(IllegalArgumentException.class,"Type not found for name household_table","t","puma,t,acs,h.csv","household_table,NP,,");
        assertFails(IllegalArgumentException.class,"Spec name not found: u","u","puma,t,acs,h.csv");
        assertFails(IllegalStateException.class,"already a puma column name: VEH","t","puma,t,acs,h.csv","hh,VEH,new_int,1");
        assertFails(IllegalStateException.class,"filter_row not implemented","t","puma,t,acs,h.csv","p,,filter_row,AGEP > 1");
        assertFails(IllegalArgumentException.class,"No enum constant","t","puma,t,acs,h.csv","puma,t,census,p.csv");
        assertFails(IllegalStateException.class,"Table to join not found: c","ab","puma,a,acs,h.csv","puma,ab,join,a;c");
        assertFails(IllegalStateException.class,"At most two files","t","puma,t,acs,h.csv;p.csv;both.csv");
    }

    @Test
    void coercesValuesToTheirType() {
        // Blank text coerces to 0 and true to 1, and 2.9 truncates to 2; non-numeric text throws.
        assertEquals(0,DataType.INT.coerce(" "));
        assertEquals(12L,DataType.LONG.coerce("12"));
        assertEquals((short) 1,DataType.SHORT.coerce(true));
        assertEquals(2,DataType.INT.coerce(2.9));
        assertEquals((byte) 7,DataType.BYTE.coerce(7.0f));
        assertEquals(1.5f,DataType.FLOAT.coerce("1.5"));
        assertEquals("3.0",DataType.STRING.coerce(3.0));
        assertThrows(NumberFormatException.class,() -> DataType.DOUBLE.coerce("abc"));
    }

    @Test
    void expressionsCompareAndCombineAsOneOrZero() {
        FunctionBuilder builder = new FunctionBuilder();
        assertEquals(List.of("a","b"),builder.buildFunction("a < b").getArgumentNames());
        java.util.Map<String,Object> args = java.util.Map.of("a",3,"b",4.5);
        // Comparisons give 1.0 or 0.0: 3 < 4.5 is 1.0.
        assertEquals(1.0,builder.buildFunction("a < b").applyDouble(args));
        // && binds tighter: !(3 != 3) is true, but b < 0 is false, and a == b is false, so the
        // result is 0.0.
        assertEquals(0.0,builder.buildFunction("a == b || !(a != 3)  && b < 0").applyDouble(args));
        assertEquals(1.0,builder.buildFunction("a >= 3 and not (b <= 4)").applyDouble(args));
        assertEquals(7.5,builder.buildFunction("a + b").applyDouble(args));
        // With the int 3, this gives 1.0, so integer operands divide as integers.
        assertEquals(1.0,builder.buildFunction("a / 2").applyDouble(args));
        // A quoted string is not a number, so evaluating it throws.
        assertThrows(IllegalArgumentException.class,() -> builder.buildFunction("'x'").applyDouble(args));
    }
}
