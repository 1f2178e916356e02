/*
 * Derives a file's base name from a path by cutting strings. extractBaseName expects a name with a
 * time stamp. It keeps the text from the file name's start, past the directory and an "r." prefix,
 * up to the milliseconds after the last ':', plus a following "_tpl". Names without that shape
 * fall back to a cut at the last '_' or '.'. extractProductBaseName only strips the directory and
 * the "r." prefix, and extractTest and main compare them with a regular-expression variant,
 * printing debug output at PropertyDB's debugBaseName level.
 */
package org.renvivel.gasgano.tools;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Utility to extract basename from file name.
 */
public class BaseName {
    /**
     * Base name pattern matcher
     */
    static RESyntax theSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);

    static String          dateReg = "\\d{4}-\\d{2}-\\d{2}";

    static String          timeReg = "\\d{2}:\\d{2}:\\d{2}.\\d{3}";

    /**
     * Pattern for a name made of a run of capital letters or the digits 1 and 2, a dot, a date, a
     * 'T' and a time; only extractTest uses it.
     */
    static String          regARCFILE = 
                    new String("^([A-Z]|[1-2])*\\." + dateReg + "T" + timeReg);


    /**
     * Length of the seconds-and-milliseconds text "ss.mmm" after the last ':' of the time.
     */
    static private final int SECONDS_AND_MILLI = 6;
    /**
     * Find base name from a given absolute path name.
     * 
     * @param fname
     *            Absolute path file name
     * 
     * @return basename-file-name
     */
    public static String extractBaseName(String fname) {
        int baseInit;
        int baseEnd;
        int offset = SECONDS_AND_MILLI;

        String fileName = fname;

        // end of the base name: past seconds and milliseconds after the last ':'
        baseEnd = fileName.lastIndexOf(':') + offset + 1;
        baseInit = fileName.lastIndexOf(File.separatorChar) + 1;

        // Example: "/d/r.X.2004-01-02T03:04:05.678_tpl.fits" starts the cut just past "r." and
        // ends it after "05.678". The "_tpl" check below extends it, so the result is
        // "X.2004-01-02T03:04:05.678_tpl".
        if (fileName.startsWith("r.", baseInit)) {
            baseInit += 2;
        }

        if (baseEnd + 4 <= fileName.length()
                && fileName.substring(baseEnd, baseEnd + 4).equals("_tpl")) {
            baseEnd += 4;
        }

        String baseName = null;
        try {
            // Without a ':' there is no time in the name: the fallback below cuts it.
            baseName = (fileName.lastIndexOf(':') == -1) ? fname : fileName.substring(baseInit, baseEnd);

        } catch (StringIndexOutOfBoundsException ex) {

            // A cut past the end of the name, or one ending before baseInit because the last ':'
            // is in the directory part, throws; the whole path then goes to the fallback.
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
                System.out.println("Parsing file name 1: <" + fname + "> "
                        + ex.toString());
            }

            baseName = fname;
        }

        // fall back to cutting at the last '_' or '.'
        if (baseName.equals(fname)) {
            int indUnder = fname.lastIndexOf('_');

            if (indUnder == -1) {
                indUnder = fname.lastIndexOf('.');

                if (indUnder == -1) {
                    indUnder = fname.length();
                }
            }

            try {

                // If the last '_' or '.' lies in the directory part, the end falls before baseInit
                // and the catch keeps the path unchanged.
                baseName = baseName.substring(baseInit, indUnder);

            } catch (StringIndexOutOfBoundsException ex) {

                if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
                    System.out
                            .println("Parsing file name 2: " + ex.toString());
                }

                baseName = fname;
            }
        }

        if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
            System.out.println("BASE:<" + baseName + "> from <" + fname + ">");
        }
        return baseName;
    }

    /**
     * Find base name from a given absolute path name.
     * 
     * @param fname
     *            Absolute product (or destination) file path name
     * 
     * @return basename-file-name
     */
    public static String extractProductBaseName(String fname) {
        
    	return extractProductBaseName(fname, File.separatorChar);
    }

    /**
     * Find base name from a given absolute product path name.
     * 
     * @param fname
     *            Absolute product file path name
     * @param separator
     * 	 		  character to use as the delimiter 
     * @return basename-file-name
     */
    public static String extractProductBaseName(String fname, char separator) {
        int baseInit;

        String fileName = fname;

        // strip the directory part
        baseInit = fileName.lastIndexOf(separator) + 1;

        // Only "r." at the very start of the file name is stripped, and the extension stays, so
        // "/p/r.out.fits" gives "out.fits".
        if (fileName.startsWith("r.", baseInit)) {
            baseInit += 2;
        }

        String baseName = null;
        int baseEnd = fname.length();

        try {

            baseName = fileName.substring(baseInit, baseEnd);

        } catch (StringIndexOutOfBoundsException ex) {

            if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
                System.out
                        .println("Parsing file name 2: " + ex.toString());
            }

            baseName = fname;
        }

        if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
            System.out.println("BASE:<" + baseName + "> from <" + fname + ">");
        }
        return baseName;
    }

    /**
     * Takes the last '/'-separated segment, then strips "r.", ".fits", ".tfits" and one of ".rb",
     * ".rX", ".rY", ".rZ", in that order, so "r.X.rb.fits" ends as "X". Both patterns are compiled
     * anew on each call.
     */
    public static String extractTest(String fname) 
    {
        String result = null;
 
        // should be compiled only once...
        RE ARCFILE = null;
        RE endNameRE = null;
        String regEndName = new String("[^/]*$"); 
        try {
            ARCFILE = new RE(regARCFILE);
            endNameRE = new RE(regEndName);
        }
        catch (REException ex) {
            // shouldn't happen
        }

        REMatch endName = endNameRE.getMatch(fname);
        if (endName != null) {
            result = endName.toString();
            if (result.startsWith("r."))
                result = result.substring(2);
            if (result.endsWith(".fits"))
                result = result.substring(0, result.length() - 5);
            if (result.endsWith(".tfits"))
                result = result.substring(0, result.length() - 6);
            if ((result.endsWith(".rb")) || 
                    (result.endsWith(".rX")) || 
                    (result.endsWith(".rY")) || 
                    (result.endsWith(".rZ")))
                result = result.substring(0, result.length() - 3);
            // A match is only printed; the returned name is the same either way.
            if (ARCFILE.isMatch(result))
                System.out.println("<matches ARCFILE>");
        }
        else
            result = "FAILED";          
        return result;
    }

    /**
     * Prints "Passed" when the match exists and its text equals rc, otherwise "Failed", then the
     * test number.
     */
    private static void check(REMatch base, String rc, int i) {
        if (base != null && base.toString().equals(rc))
            System.out.print("Passed");
        else
            System.out.print("Failed");
        System.out.println(" test #" + i);
        return;
    }

    /**
     * If a file with the argument's name exists, each line of it is processed. Otherwise the
     * argument itself is a name run through all three methods.
     */
    public static void main(String[] args) {
        
        String f = args[0];

        if (f==null) return;

        FileReader fileReader = null;
        File checkFile = new File(f);
        
        
        if (!checkFile.exists())
        {
            System.out.println("** This test uses methods with REGEXP *NOT* used by Gasgano ** ");

            System.out.println("Test Basename: " + extractTest(f));
            
            System.out.println("== (for comparison)  ==");
            System.out.println("BaseName: " + extractBaseName(f));
            System.out.println("ProductBaseName: " + extractProductBaseName(f));
            System.out.println("\n");
        } else
        {
            try {
                fileReader = new FileReader(f);
            } catch (FileNotFoundException e) {
                System.out.println("File not found: " + f);
            }
            
            if (fileReader == null) {
                System.exit(0);
            }
            BufferedReader bufReader = new BufferedReader(fileReader);
            try {
                String line;
                while ((line = bufReader.readLine()) != null) {
                    if (line.startsWith("PRODUCT"))
                    {
                        System.out.println("** This test uses the same methods currently used by Gasgano ** ");
                        // Skips the seven letters of "PRODUCT" and two more characters, as in
                        // "PRODUCT: name", so such lines need at least nine characters.
                        String s = line.substring(9,line.length());
                        System.out.println("product: " + s + " \t" + "basename: " + extractProductBaseName(s));
                    }
                    else
                        System.out.println("to match: " + line + " \t" + "basename:" + extractBaseName(line));
                }
            } catch (IOException e) {
                System.out.println("failure");
            }
        }
    }
}
