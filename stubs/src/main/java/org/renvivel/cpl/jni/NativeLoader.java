/*
 * STAND-IN for the native recipe-library loader: the C library that
 * org.renvivel.cpl.jni.LibraryLoader reaches through JNI in the real program,
 * which opens shared libraries with libltdl and asks each for its CPL recipes.
 *
 * This plain Java stand-in "loads" a recipe library file made for the try: a
 * text file (named like a library, e.g. libdemo.so) with one line
 * "recipe <name>" per recipe; other lines are ignored. A file without any
 * such line is not a recipe library (recipeNames gives null).
 */
package org.renvivel.cpl.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NativeLoader {

    private static Map<Long, File> open = new HashMap<Long, File>();
    private static long nextHandle = 1;
    private static String lastError = null;

    private NativeLoader() {
    }

    /** Start the loader; 0 on success. */
    static synchronized int init() {
        lastError = null;
        return 0;
    }

    /** Open a library; its handle, or 0 on failure (see error()). */
    static synchronized long open(String path) {
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) {
            lastError = "file not found";
            return 0;
        }
        long handle = nextHandle++;
        open.put(Long.valueOf(handle), f);
        return handle;
    }

    /** The recipe names the library offers; null if it offers none. */
    static synchronized String[] recipeNames(long handle) {
        File f = open.get(Long.valueOf(handle));
        if (f == null) {
            lastError = "invalid handle";
            return null;
        }
        List<String> names = new ArrayList<String>();
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
                String[] words = line.trim().split("\\s+");
                if (words.length == 2 && words[0].equals("recipe")) {
                    names.add(words[1]);
                }
            }
        } catch (IOException e) {
            lastError = e.getMessage();
            return null;
        }
        if (names.isEmpty()) {
            lastError = "no recipe entry point";
            return null;
        }
        return names.toArray(new String[names.size()]);
    }

    /** Close a library; 0 on success. */
    static synchronized int close(long handle) {
        if (open.remove(Long.valueOf(handle)) == null) {
            lastError = "invalid handle";
            return 1;
        }
        return 0;
    }

    /** Stop the loader; 0 on success. */
    static synchronized int exit() {
        return 0;
    }

    /** The message of the last failure. */
    static synchronized String error() {
        return lastError;
    }
}
