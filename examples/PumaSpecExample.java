/*
 * Loads a PUMS spec CSV into a ListDataTable and hands it to an anonymous spec reader. The
 * reader's three overrides place PUMS file paths relative to the spec, build every table as a
 * ListDataTable, and wrap both joined tables in new ListDataTables. It then prints the named
 * table's households and persons as tab-separated text.
 */
import com.pb.sawdust.data.census.pums.PumaData;
import com.pb.sawdust.data.census.pums.PumaTables;
import com.pb.sawdust.data.census.pums.spec.TablePumaDataReaderSpecReader;
import com.pb.sawdust.model.builder.parser.FunctionBuilder;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.DataTable;
import com.pb.sawdust.tabledata.ListDataTable;
import com.pb.sawdust.tabledata.read.CsvTableReader;
import com.pb.sawdust.tabledata.read.TableReader;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads a PUMS specification table and prints the household and person tables of one of its tables, with PUMS files
 * named in the spec resolved next to the spec file.
 * Run: java -cp 'target/classes:target/lib/*' examples/PumaSpecExample.java SPEC_CSV TABLE_NAME
 */
public class PumaSpecExample {
    public static void main(String... args) {
        // Made absolute so getParent is not null when the spec is given as a bare file name such
        // as spec.csv.
        Path spec = Paths.get(args[0]).toAbsolutePath();
        Path directory = spec.getParent();
        TablePumaDataReaderSpecReader<PumaData.AcsHouseholdField,PumaData.AcsPersonField> reader =
                new TablePumaDataReaderSpecReader<PumaData.AcsHouseholdField,PumaData.AcsPersonField>(new FunctionBuilder(),new ListDataTable(new CsvTableReader(spec))) {
            @Override
            protected String getFile(String fileEntry) {
                // Trimming drops spaces around the CSV entry. A relative entry lands beside the
                // spec, while an absolute entry is returned unchanged by resolve.
                return directory.resolve(fileEntry.trim()).toString();
            }

            @Override
            protected DataTable getTable(TableReader tableReader) {
                return new ListDataTable(tableReader);
            }

            @Override
            protected PumaTables getJoinablePumaTables(PumaTables pumaTables) {
                // Each of the two tables is passed to its own new ListDataTable.
                return new PumaTables(new ListDataTable(pumaTables.getHouseholdTable()),new ListDataTable(pumaTables.getPersonTable()));
            }
        };
        PumaTables tables = reader.getPumaTables(args[1]);
        print("households",tables.getHouseholdTable());
        print("persons",tables.getPersonTable());
    }

    private static void print(String name, DataTable table) {
        System.out.println(name + ":");
        // The header line lists the column names in table order, matching the value order of each
        // row below.
        System.out.println(String.join("\t",table.getColumnNames()));
        for (DataRow row : table) {
            StringBuilder line = new StringBuilder();
            for (Object value : row.getValues())
                line.append(line.length() == 0 ? "" : "\t").append(value);
            System.out.println(line);
        }
    }
}
