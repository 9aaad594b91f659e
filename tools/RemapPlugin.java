import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build tool: copies a Kotlin compiler plugin jar built for kotlin-compiler-embeddable, moving its
 * references from the shaded org/jetbrains/kotlin/com/intellij/ to com/intellij/, the names of the
 * unshaded compiler that kotlin-maven-plugin runs. Usage: RemapPlugin <in.jar> <out.jar>
 */
public class RemapPlugin {
    private static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith(SHADED) ? "com/intellij/" + name.substring(SHADED.length()) : name;
            }
        };
        try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry : java.util.Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
