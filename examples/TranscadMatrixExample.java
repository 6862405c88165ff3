import com.pb.sawdust.model.integration.transcad.TranscadNativeMatrixReader64Bit;
import com.pb.sawdust.tensor.ArrayTensor;
import com.pb.sawdust.tensor.TensorUtil;
import com.pb.sawdust.tensor.group.TensorGroup;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads one core of a TransCAD matrix file, then every core, each in a second JVM (this machine's own java), and
 * prints them. Run: java -cp 'target/classes:target/lib/*' examples/TranscadMatrixExample.java MATRIX_FILE CORE ROW_INDEX COLUMN_INDEX
 */
public class TranscadMatrixExample {
    public static void main(String... args) {
        Path file = Paths.get(args[0]);
        int rowIndex = Integer.parseInt(args[2]);
        int columnIndex = Integer.parseInt(args[3]);
        TranscadNativeMatrixReader64Bit<Float> reader =
                new TranscadNativeMatrixReader64Bit<>(ArrayTensor.getFactory(),Paths.get(System.getProperty("java.home"),"bin","java"));
        System.out.println("core " + args[1] + ":");
        System.out.print(TensorUtil.toString(reader.readMatrix(file,args[1],rowIndex,columnIndex)));
        TensorGroup<Float,Integer> group = reader.readMatrixGroup(file,rowIndex,columnIndex);
        for (String core : group.tensorKeySet()) {
            System.out.println("group core " + core + ":");
            System.out.print(TensorUtil.toString(group.getTensor(core)));
        }
    }
}
