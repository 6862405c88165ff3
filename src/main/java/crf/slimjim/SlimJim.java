/*
 * Builds a smaller jar from a set of starting classes. It follows every class reference in each
 * class file's constant pool, reading the class files through the system class loader, to collect
 * the classes the starting ones depend on, and then writes those classes into an output jar. The
 * switches parsed by entry fill shared fields first: skip and include masks, extra files, single
 * jar entries and whole jars to copy. Then getClassSet walks the dependencies and slimJar writes
 * the jar. Inside slimJar, whole jars are copied first, then classes, extra files and single jar
 * entries; the first source to write an entry name wins, and directory entries are written last.
 */
package crf.slimjim;

import com.sun.tools.classfile.ClassFile;
import com.sun.tools.classfile.ConstantPool;
import com.sun.tools.classfile.ConstantPoolException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public class SlimJim {

    public static void printUsage() {
        System.out.println("java -cp [classpath] SlimJim [-p] [-d] [-v] [-k mask] [-i mask] [-o file] [-a file] [-u] [-f file] [-e file:path] [-j file:entry] [-z file] classes ...");
        System.out.println("where:");
        System.out.println("\tclasspath = the classpath for the programs to slim");
        System.out.println("\t-p = print class dependencies");
        System.out.println("\t-d = print classpath dependencies");
        System.out.println("\t-v = print verbose output");
        System.out.println("\t-k = skip classes starting with mask");
        System.out.println("\t-ka = skip all classes (use with -i to build package-limited jar)");
        System.out.println("\t-i = force inclusion of classes starting with mask");
        System.out.println("\t-o = the output jar file");
        System.out.println("\t-a = auto-add non-class jar entries from (assumed jar) file");
        System.out.println("\t-u = same as -a, only automatically includes all jar files");
        System.out.println("\t-f = add file to output jar");
        System.out.println("\t-e = add file to output jar in path (jar entry will be path/filename)");
        System.out.println("\t-j = add entry from jar to output jarfile");
        System.out.println("\t-z = include all entries from jar file in output jar");
        System.out.println("\tclasses ... = classes to determine dependencies for and add to output jarfile");
    }

    public static void main(String... args) {
        // With no arguments or "-help" only the usage is printed; otherwise a fresh instance runs,
        // because its fields hold the state of one run.
        if(args.length == 0 || args[0].equals("-help"))
            printUsage();
        else
            new SlimJim().entry(args);
    }

    /**
     * Maps each extra file to the entry directory it goes under, which is either empty or ends in
     * "/". Registering the same file again keeps only the last directory.
     */
    private Map<File,String> extraFileMap = new HashMap<File,String>();
    /**
     * Maps a jar entry name to the jar it is read from. Registering the same name again replaces
     * the source jar.
     */
    private Map<String,File> jarEntryMap = new HashMap<String,File>();
    /**
     * Jars listed here are only recorded; their resource entries are put into jarEntryMap when
     * slimJar starts.
     */
    private List<String> autoAddJars = new LinkedList<String>();
    private Set<String> includeAllJars = new HashSet<String>();
    private boolean printClasses = false;
    private boolean printClassPaths = false;
    private boolean verbose = false;
    /**
     * Masks for classes the dependency walk does not follow. A trailing "*" is dropped and the
     * rest is matched as a prefix, so "java.*" covers "java.util.List".
     */
    private Set<String> skips = new HashSet<String>(Arrays.asList("java.*",
                                                                  "javax.*",
                                                                  "sun.*",
                                                                  "org.ietf.jgss",
                                                                  "org.omg.*",
                                                                  "org.w3c.*",
                                                                  "org.xml.*",
                                                                  "\""));
    /**
     * When set, a class is followed only if it matches an include mask and matches no skip mask.
     */
    private boolean skipAll = false;
    private Set<String> includes = new HashSet<String>();

    public void entry(String... args) {
        String out = null;
        List<String> classes = null;
        // Switches are handled from left to right, and every argument that does not start with "-"
        // is taken as a starting class name.
        for(int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch(arg) {
                case "-p" :
                    printClasses = true;
                    break;
                case "-d" :
                    printClassPaths = true;
                    break;
                case "-v" :
                    verbose = true;
                    break;
                case "-o" :
                    // error exits the JVM, so the index is never moved past the last argument.
                    if(i == args.length-1)
                        error("-o requires argument");
                    out = args[++i];
                    break;
                case "-a" :
                    if(i == args.length-1)
                        error("-a requires argument");
                    addAutoAddNonClassJarEntries(args[++i]);
                    break;
                case "-u" :
                    // Each class path element ending in ".jar" is registered, just as if each one
                    // had been passed to -a.
                    for(String cp : System.getProperties().getProperty("java.class.path").split(File.pathSeparator))
                        if(cp.endsWith(".jar"))
                            addAutoAddNonClassJarEntries(cp);
                    break;
                case "-f" :
                    if(i == args.length-1)
                        error("-f requires argument");
                    addFileForJar(args[++i]);
                    break;
                case "-e" :
                    if(i == args.length-1)
                        error("-e requires argument");
                    // The argument must split on ":" into exactly two parts: the file and the
                    // entry directory.
                    String[] ex = args[++i].split(":");
                    if(ex.length != 2)
                        error("-e requires argument of the form file:path");
                    addFileForJar(ex[0],ex[1]);
                    break;
                case "-j" :
                    if(i == args.length-1)
                        error("-j requires argument");
                    ex = args[++i].split(":");
                    if(ex.length != 2)
                        error("-j requires argument of the form file:entry");
                    // The argument is written as file:entry, but the method takes the entry first.
                    addJarEntryForJar(ex[1],ex[0]);
                    break;
                case "-k" :
                    if(i == args.length-1)
                        error("-k requires argument");
                    String sk = args[++i];
                    checkMask(sk);
                    // -k and -i each remove the mask from the other set, so for the same mask the
                    // later switch wins.
                    includes.remove(sk);
                    skips.add(sk);
                    break;
                case "-ka" :
                    skipAll = true;
                    break;
                case "-i" :
                    if(i == args.length-1)
                        error("-i requires argument");
                    String inc = args[++i];
                    checkMask(inc);
                    skips.remove(inc);
                    includes.add(inc);
                    break;
                case "-z" :
                    if(i == args.length-1)
                        error("-z requires argument");
                    includeAllJars.add(args[++i]);
                    break;
                default :
                    if(arg.startsWith("-"))
                        throw new IllegalArgumentException("Unknown switch: "+arg);
                    if(classes == null)
                        classes = new LinkedList<String>();
                    classes.add(arg);
                    break;
            }
        }

        // Both checks exit through error, so classes is never null past this point.
        if(classes == null)
            error("No classes specified");
        if(!(printClasses || printClassPaths) && out == null)
            error("Nothing to do");

        // The dependency walk always runs, since -p and -d print from inside getClassSet; a jar is
        // written only when -o was given.
        Set<String> classSet = getClassSet(classes.toArray(new String[classes.size()]));

        if(out != null)
            slimJar(out,classSet);
    }

    private void checkMask(String mask) {
        // A "*" may only be the last character: "com.foo.*" passes, while "com.*.foo" is rejected.
        if(mask.contains("*") && mask.indexOf("*") != mask.length()-1)
            throw new IllegalArgumentException("Invalid mask: "+mask);
    }

    private void error(String message) {
        // Prints the message and ends the process with status 1.
        System.err.println(message);
        System.exit(1);
    }

    /**
     * Registers a file to be added to the output jar under the given entry directory.
     *
     * @param file The file to add.
     * @param entryDir The directory of the jar entry the file is written to.
     */
    public void addFileForJar(String file, String entryDir) {
        File f = new File(file);
        if(!f.exists())
            throw new IllegalArgumentException("File not found: "+file);
        // Ensures that entryDir plus the file name forms an entry path; an empty entryDir is the
        // jar's root.
        if(!entryDir.isEmpty() && !entryDir.endsWith("/"))
            entryDir = entryDir+"/";
        extraFileMap.put(f,entryDir);
    }

    public void addFileForJar(String file) {
        addFileForJar(file,"");
    }

    public void addJarEntryForJar(String entry, String jarFile) {
        File f = new File(jarFile);
        if(!f.exists())
            throw new IllegalArgumentException("Jar file not found: "+jarFile);
        jarEntryMap.put(entry,f);
    }

    public void addAutoAddNonClassJarEntries(String jarFile) {
        // Only records the jar. Its entries are registered later, in slimJar, after all switches
        // have been parsed, so they replace any -j registration of the same entry name.
        autoAddJars.add(jarFile);
    }

    private void autoAddNonClassJarEntries(String cpElement) {
        try (JarFile jf = new JarFile(cpElement)) {
            Enumeration<JarEntry> jenum = jf.entries();
            while(jenum.hasMoreElements()) {
                String entry = jenum.nextElement().getName();
                // Skips class files, directory entries and the manifest (matched in any case), so
                // only resources are registered.
                if(!entry.endsWith(".class") && !entry.endsWith("/") && !entry.equalsIgnoreCase("META-INF/MANIFEST.MF")) {
                    addJarEntryForJar(entry,cpElement);
                }
            }
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void slimJar(String jarFile, Set<String> classes) {
        JarOutputStream jos = null;
        System.out.println("Creating "+jarFile+"...");
        try {
            // This must run before the jarEntryMap loop below, because it is what fills that map.
            for(String autoAddJar : autoAddJars) {
                autoAddNonClassJarEntries(autoAddJar);
            }
            Set<String> jarDirs = new HashSet<String>();
            jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
            Set<String> writtenEntries = new HashSet<String>();
            // Whole jars are written first, so their entries take precedence over any later source
            // with the same name.
            for(String jarF : includeAllJars)
                writtenEntries.addAll(copyJarToJar(jarF,jos,writtenEntries));
            for(String className : classes) {
                if(verbose)
                    System.out.println("\tadding "+className);
                // A name such as "a.b.C" becomes the path "a/b/C", and its parent directories
                // "a/b/" and "a/" are recorded.
                String csName = className.replace(".","/");
                addJarDirs(csName,jarDirs);
                addEntryToJar(csName+".class",ClassLoader.getSystemResourceAsStream(csName+".class"),jos,jarDirs,writtenEntries);
            }
            for(File f : extraFileMap.keySet())
                addFileToJar(f,extraFileMap.get(f),jos,jarDirs,writtenEntries);
            for(String e : jarEntryMap.keySet())
                addJarEntryToJar(e,jarEntryMap.get(e),jos,jarDirs,writtenEntries);

            // Directories already written as entries, for example by a copied jar, are dropped so
            // that no name is written twice.
            for(String entry : writtenEntries)
                jarDirs.remove(entry);
            // Directory entries come after all content entries, each written with no data.
            writeJarDirs(jarDirs,jos);
        } catch(IOException e) {
            throw new RuntimeException(e);
        } finally {
            if(jos != null) {
                try {
                    // A closeEntry failure is ignored so that the stream close is still attempted; a
                    // close failure leaves the jar incomplete, so it is thrown.
                    jos.closeEntry();
                } catch(IOException e) { }
                try {
                    jos.close();
                } catch(IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        System.out.println("...finished");
    }

    private Set<String> copyJarToJar(String jarFile, JarOutputStream jos, Set<String> writtenEntries) throws IOException {
        Set<String> addedEntries = new HashSet<String>();
        try (JarFile jf = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = jf.entries();
            while(entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Any entry whose name ends in MANIFEST.MF, in any case, is left out.
                if(entry.getName().toUpperCase().endsWith("MANIFEST.MF"))
                    continue;
                if(verbose)
                    System.out.println("\tadding "+entry.getName());
                addedEntries.add(entry.getName());
                // A null set means no directory tracking for copied entries; an entry that an earlier
                // jar already wrote, such as META-INF/, is skipped.
                addEntryToJar(entry.getName(),jf.getInputStream(entry),jos,null,writtenEntries);
            }
        }
        return addedEntries;
    }

    private void addFileToJar(File input,String entryDir, JarOutputStream jos, Set<String> jarDirs, Set<String> writtenEntries) throws IOException {
        // The duplicate check happens before the file is opened, so a skipped entry never opens a
        // stream.
        String entry = entryDir+input.getName();
        if(writtenEntries.contains(entry))
            return;
        if(verbose)
            System.out.println("\tadding "+entry);
        addEntryToJar(entry,new FileInputStream(input),jos,jarDirs,writtenEntries);
    }

    private void addJarEntryToJar(String entry, File jarFile, JarOutputStream jos, Set<String> jarDirs, Set<String> writtenEntries) throws IOException {
        if(writtenEntries.contains(entry))
            return;
        try(JarFile jf = new JarFile(jarFile)) {
            if(verbose)
                System.out.println("\tadding "+entry);
            // The source jar is opened again for each entry and closed when that entry has been
            // copied.
            addEntryToJar(entry,jf.getInputStream(jf.getEntry(entry)),jos,jarDirs,writtenEntries);
        }
    }
    
    private void addEntryToJar(String name, InputStream in, JarOutputStream jos, Set<String> jarDirs, Set<String> writtenEntries) throws IOException {
        // The input stream is closed on every path, including the duplicate return below.
        try(in) {
            // Each written name is recorded, so a later source of the same name is skipped.
            if(writtenEntries != null && !writtenEntries.add(name))
                return;
            if(jarDirs != null)
                addJarDirs(name,jarDirs);
            // JarOutputStream.putNextEntry closes any entry still open, so entries never need to
            // be closed one by one.
            jos.putNextEntry(new JarEntry(name));
            byte[] buffer = new byte[8192];
            int length;
            // Copies the data in 8 KB blocks until read returns -1.
            while((length = in.read(buffer)) > -1)
                jos.write(buffer,0,length);
        }
    }

    /**
     * Records every parent directory of a path. For example, "a/b/C.class" adds "a/b/" and then
     * "a/", while "C.class" adds nothing.
     */
    private void addJarDirs(String className, Set<String> dirs) {
        if(className.endsWith("/"))
            dirs.add(className);
        // Searching from the second-to-last character skips a trailing "/": in "a/b/" it finds the
        // slash after "a".
        int ind = className.lastIndexOf('/',className.length()-2);
        if(ind == -1)
            return;
        addJarDirs(className.substring(0,ind+1),dirs);
    }
    
    private void writeJarDirs(Set<String> dirs, JarOutputStream jos) throws IOException {
        for(String dir : dirs)
            jos.putNextEntry(new JarEntry(dir));
    }

    /**
     * Dependencies are found from the class references in each class's constant pool only, so classes that are
     * only loaded reflectively are not found.
     */
    public Set<String> getClassSet(String... inputClasses) {
        Set<String> classes = new HashSet<String>();
        for(String inputClass : inputClasses)
            recurseToGetClasses(inputClass,classes,true);
        if(printClasses) {
            System.out.println("Dependencies...");
            for(String cls : new TreeSet<String>(classes)) {
                System.out.println(cls);
            }
        }
        if(printClassPaths)
            getClassPathSet(classes);
        return classes;
    }

    private Set<String> getClassPathSet(Set<String> classes) {
        Set<String> classPaths = new HashSet<String>();

        for(String cls : classes) {
            String csName = cls.replace(".","/")+".class";
            // A jar URL such as "jar:file:/x/y.jar!/a/B.class" becomes "file:/x/y.jara/B.class",
            // then "file:/x/y.jar", then the path "/x/y.jar". A directory URL such as
            // "file:/x/classes/a/B.class" becomes "/x/classes".
            String resource = ClassLoader.getSystemResource(csName).toString();
            if(resource.startsWith("jar:"))
                resource = resource.replace(".jar!/",".jar").substring(4);
            if(resource.startsWith("file:/"))
                resource = new File(URI.create(resource.replace(csName,""))).getPath();
            classPaths.add(resource);
        }

        if(printClassPaths) {
            System.out.println("*** Classpath dependencies...");
            for(String cp : classPaths)
                System.out.println(cp);
            System.out.println("***");
        }

        return classPaths;
    }

    public Set<String> getClassPathSet(String... inputClasses) {
        return getClassPathSet(getClassSet(inputClasses));
    }

    private boolean checkClassNameAgainstMask(String className, String mask) {
        // A mask without "*" is still a prefix: "org.ietf.jgss" matches
        // "org.ietf.jgss.GSSException".
        return className.equals(mask) || className.startsWith(mask.replace("*",""));
    }

    private boolean inMasks(String className, Collection<String> masks) {
        for(String mask : masks) {
            if(checkClassNameAgainstMask(className,mask))
                return true;
        }
        return false;
    }

    private boolean skipClass(String className) {
        boolean inIncludes = inMasks(className,includes);
        boolean inSkips = inMasks(className,skips);
        // Verbose output is printed only for names with this prefix, showing the skip decision and
        // the current skip masks.
        if(verbose && className.startsWith("com.pb.reno.ctramp"))
            System.out.println(className+"   "+(skipAll ? (inSkips || !inIncludes) : (inSkips && !inIncludes))+"  "+skips);
        // With skips {"java.*"} and includes {"java.util.*"}, "java.util.List" is followed
        // normally, but it is skipped under -ka because it still matches a skip mask.
        return skipAll ? (inSkips || !inIncludes) : (inSkips && !inIncludes);
    }

    private void recurseToGetClasses(String className, Set<String> currentSet, boolean inputClass) {
        if(!inputClass && skipClass(className)) {
            if(verbose)
                System.out.println("SKIPPING: "+className);
            return;
        }
        InputStream is = ClassLoader.getSystemResourceAsStream(className.replace(".","/")+".class");
        // A name that has no .class resource on the system class path is neither added nor
        // followed.
        if(is == null)
            // no class resource found, so there is nothing to follow
            return;
        // The class is added before its references are read, so a cycle such as A to B to A ends
        // at the contains check.
        if(currentSet.add(className) && verbose)
            System.out.println("ADDING: "+className);
        try(is) {
            for(String cls : getClasses(ClassFile.read(is)))
                if(!currentSet.contains(cls))
                    recurseToGetClasses(cls,currentSet,false);
        } catch(IOException e) {
            throw new RuntimeException(e);
        } catch(ConstantPoolException e) {
            throw new RuntimeException(e);
        }
    }

    private Set<String> getClasses(ClassFile cls) throws ConstantPoolException {
        Set<String> classes = new HashSet<String>();
        for(ConstantPool.CPInfo info : cls.constant_pool.entries()) {
            // Only CONSTANT_Class entries are collected, so the class's own name is among them; it
            // is already in the set, so it is not walked again.
            if(info.getTag() == ConstantPool.CONSTANT_Class)
                classes.add(((ConstantPool.CONSTANT_Class_info)info).getName().replace("/","."));
        }
        return classes;
    }
}
