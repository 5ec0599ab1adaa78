// Rewrites the old support-library references (android/support/...) in a jar to their AndroidX
// (and Material) names, the way Android's Jetifier does for a Gradle build.
// Usage: java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.*;
import java.util.*;
import java.util.zip.*;

public class Jetify {
    /**
     * The first prefix that matches wins, so a class entry must come before its package entry:
     * ViewPager is listed above "android/support/v4/view/". Entries without a trailing slash also
     * match longer names, so "android/support/v4/app/FragmentActivity" becomes
     * "androidx/fragment/app/FragmentActivity".
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /**
     * Example: "android/support/v4/view/ViewCompat" matches "android/support/v4/view/" and becomes
     * "androidx/core/view/ViewCompat". Names outside android/support/ come back unchanged.
     */
    static String map(String name) {
        for (String[] m : MAP) {
            if (name.startsWith(m[0])) {
                return m[1] + name.substring(m[0].length());
            }
        }
        // A support name with no entry, such as "android/support/v7/app/AppCompatActivity", stops
        // the whole run instead of being left unrenamed.
        if (name.startsWith("android/support/")) {
            throw new IllegalStateException("no AndroidX name for " + name);
        }
        return name;
    }

    public static void main(String[] args) throws IOException {
        // ClassRemapper sends each internal class name it finds through this remapper.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return Jetify.map(internalName);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // The whole entry is read first because a class file must be rewritten before it
                // is written out.
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // Flags 0 copy frames and max stack values as read instead of computing them
                    // again.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry holding only the name is used because a rewritten class has a new
                // size and CRC.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
