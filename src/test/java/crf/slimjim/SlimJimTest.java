/*
 * Checks SlimJim, which writes a jar holding a named class, the classes it depends on, and files
 * and jar entries chosen by switches. Most cases call entry in process with an output jar in the
 * temporary directory and compare its sorted entry names. One case captures System.out to check
 * the printed dependencies and class path. Another launches a second JVM to check exit codes,
 * messages and the -u switch. Both expect compiled classes in target/classes under the working
 * directory.
 */
package crf.slimjim;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SlimJimTest {
    private static final String DISCRETIZER = "com.pb.sawdust.util.probability.Discretizer";
    private static final String PROBABILITY = "com/pb/sawdust/util/probability/";

    @TempDir
    Path dir;

    /**
     * Each entry's data is its own name, and a name ending in "/" makes a directory entry.
     */
    private Path jar(String name, String... entries) throws IOException {
        Path jar = dir.resolve(name);
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            for (String entry : entries) {
                jos.putNextEntry(new JarEntry(entry));
                jos.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    /**
     * A TreeSet makes the comparison independent of the order in which the jar stores its entries.
     */
    private static Set<String> entries(Path jar) throws IOException {
        Set<String> entries = new TreeSet<>();
        try (JarFile jf = new JarFile(jar.toFile())) {
            jf.stream().forEach(e -> entries.add(e.getName()));
        }
        return entries;
    }

    /**
     * Prepends -o with the output path, so every call writes out.jar in the temporary directory.
     */
    private Set<String> slim(String... args) throws IOException {
        Path out = dir.resolve("out.jar");
        List<String> all = new ArrayList<>(List.of("-o",out.toString()));
        all.addAll(List.of(args));
        new SlimJim().entry(all.toArray(new String[0]));
        return entries(out);
    }

    @Test
    void writesTheClassesTheyUseWithExtraFilesAndEntries() throws IOException {
        Path file = Files.writeString(dir.resolve("notes.txt"),"notes");
        Path source = jar("source.jar","conf/a.properties","conf/b.properties","x/Y.class");
        Path whole = jar("whole.jar","META-INF/MANIFEST.MF","w/data.bin");
        // -e places notes.txt under docs, -j takes only conf/a.properties from source.jar, and -z
        // takes whole.jar.
        Set<String> entries = slim("-e",file + ":docs","-j",source + ":conf/a.properties","-z",whole.toString(),DISCRETIZER);
        // Discretizer brings in Range, Range$1, MonteCarlo and Weight, with a directory entry for
        // each package level. The -z entries appear as whole.jar holds them, so there is no w/
        // entry, and its manifest is not copied.
        assertEquals(new TreeSet<>(List.of("com/","com/pb/","com/pb/sawdust/","com/pb/sawdust/util/",PROBABILITY,
                "com/pb/sawdust/util/Range.class","com/pb/sawdust/util/Range$1.class",PROBABILITY + "Discretizer.class",
                PROBABILITY + "MonteCarlo.class",PROBABILITY + "Weight.class","docs/","docs/notes.txt",
                "conf/","conf/a.properties","w/data.bin")),entries);

        entries = slim("-f",file.toString(),"-a",source.toString(),DISCRETIZER);
        // -f puts the file at the top level, and -a brings both properties files from source.jar
        // but not x/Y.class.
        assertTrue(entries.containsAll(List.of("notes.txt","conf/a.properties","conf/b.properties")));
        assertFalse(entries.contains("x/Y.class"));

        //two whole jars that hold the same directory
        Path other = jar("other.jar","META-INF/","o/data.bin");
        // Both jars hold META-INF/, and the output must still hold it together with both data
        // files.
        entries = slim("-z",jar("meta.jar","META-INF/","m/data.bin").toString(),"-z",other.toString(),DISCRETIZER);
        assertTrue(entries.containsAll(List.of("META-INF/","m/data.bin","o/data.bin")),entries.toString());
    }

    @Test
    void masksSkipAndIncludeClasses() throws IOException {
        // The trailing * makes the skip mask match Range and Range$1, while Weight is still
        // written.
        Set<String> entries = slim("-k","com.pb.sawdust.util.Range*",DISCRETIZER);
        assertFalse(entries.contains("com/pb/sawdust/util/Range.class"));
        assertTrue(entries.contains(PROBABILITY + "Weight.class"));

        // -ka skips every class, and -i brings back those whose names start with the probability
        // package.
        entries = slim("-ka","-i","com.pb.sawdust.util.probability.",DISCRETIZER);
        assertFalse(entries.contains("com/pb/sawdust/util/Range.class"));
        assertTrue(entries.contains(PROBABILITY + "MonteCarlo.class"));

        //a later switch for the same mask overrides an earlier one
        entries = slim("-k","com.pb.sawdust.util.Range","-i","com.pb.sawdust.util.Range",DISCRETIZER);
        assertTrue(entries.contains("com/pb/sawdust/util/Range.class"));
    }

    @Test
    void printsClassAndClassPathDependencies() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out goes to an auto-flushing buffer and is restored in finally, so a failing call
        // does not leave it captured.
        System.setOut(new PrintStream(buffer,true));
        try {
            new SlimJim().entry("-p","-d",DISCRETIZER);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        // The dependency list follows the Dependencies... line, one class name per line, in this
        // order.
        assertTrue(printed.contains("Dependencies...\ncom.pb.sawdust.util.Range\ncom.pb.sawdust.util.Range$1\n" + DISCRETIZER + "\n"),printed);
        // The printed class path must hold target/classes resolved against the working directory.
        assertTrue(printed.contains("\n" + Paths.get("target","classes").toAbsolutePath() + "\n"),printed);
    }

    private static String[] run(String classPath, String... args) throws IOException, InterruptedException {
        // The export lets class-path code reach com.sun.tools.classfile in jdk.jdeps, which the
        // module system otherwise hides.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"),"bin","java").toString(),
                "--add-modules","jdk.jdeps","--add-exports","jdk.jdeps/com.sun.tools.classfile=ALL-UNNAMED",
                "-cp",classPath,SlimJim.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).start();
        // Standard output is read to its end before standard error, and the two are joined for the
        // message checks.
        String out = new String(p.getInputStream().readAllBytes()) + new String(p.getErrorStream().readAllBytes());
        // Returns the exit code as a string first, then the joined output.
        return new String[] {"" + p.waitFor(),out};
    }

    @Test
    void commandLineUsageErrorsAndClassPathJars() throws IOException, InterruptedException {
        String classes = Paths.get("target","classes").toAbsolutePath().toString();
        assertEquals("0",run(classes)[0]);
        assertTrue(run(classes,"-help")[1].startsWith("java -cp [classpath] SlimJim"));
        // Each argument set must end with exit code 1 and one of the three messages checked below;
        // -o, for one, has no value after it.
        for (String[] args : new String[][] {{"-o"},{"-p"},{DISCRETIZER},{"-e","a.txt",DISCRETIZER}}) {
            String[] result = run(classes,args);
            assertEquals("1",result[0]);
            assertTrue(result[1].contains("requires argument") || result[1].contains("No classes specified") || result[1].contains("Nothing to do"),result[1]);
        }

        Path resources = jar("resources.jar","r/settings.txt");
        Path out = dir.resolve("u.jar");
        // With -u, the resources jar on the child JVM's class path has its entry r/settings.txt
        // copied into u.jar.
        assertEquals("0",run(classes + java.io.File.pathSeparator + resources,"-u","-o",out.toString(),DISCRETIZER)[0]);
        assertTrue(entries(out).contains("r/settings.txt"));
    }
}
