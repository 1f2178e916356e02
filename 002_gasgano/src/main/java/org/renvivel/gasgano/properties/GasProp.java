package org.renvivel.gasgano.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * The user settings of Gasgano. They are kept in one properties file in the
 * user's home directory, <code>~/.gasgano.properties</code> (the system
 * property <code>gasgano.properties</code> names another file). A key that
 * the file does not set takes its default. Besides the plain keys, the
 * settings hold lists, which are kept in the public vectors of this class and
 * stored under their own keys:
 * <ul>
 * <li> <code>instruments</code> and <code>instrumentGrouping</code>: parallel
 *      lists of instruments and the keywords ("KW1, KW2") that group their
 *      files (keys INSTRUMENTS and INSTRUMENT_GROUPING.&lt;instrument&gt;);
 * <li> <code>dbInstruments</code>: the instruments of the database view (DB_INSTRUMENTS);
 * <li> <code>fsDisplayColumns</code> and <code>fsDisplayColumnsSize</code>: the
 *      keyword columns of the file view and their widths (FS_DISPLAY_COLUMNS,
 *      FS_DISPLAY_COLUMNS_SIZE);
 * <li> <code>dbDisplayColumns</code>: the keyword columns of the database view
 *      (DB_DISPLAY_COLUMNS).
 * </ul>
 * Lists are stored as ';'-separated values. The first GasProp made by
 * getProperties() is the property source of PropertyDB.
 */
public class GasProp extends Properties implements PropertySource {

    static final long serialVersionUID = 1L;

    /** The settings, as loaded by getProperties(). */
    private static GasProp properties = null;

    /** The settings file. */
    private File file;

    public Vector instruments = new Vector();
    public Vector instrumentGrouping = new Vector();
    public Vector dbInstruments = new Vector();
    public Vector fsDisplayColumns = new Vector();
    public Vector fsDisplayColumnsSize = new Vector();
    public Vector dbDisplayColumns = new Vector();

    /** Keys of the lists. */
    private static final String INSTRUMENTS = "INSTRUMENTS";
    private static final String INSTRUMENT_GROUPING = "INSTRUMENT_GROUPING.";
    private static final String DB_INSTRUMENTS = "DB_INSTRUMENTS";
    private static final String FS_DISPLAY_COLUMNS = "FS_DISPLAY_COLUMNS";
    private static final String FS_DISPLAY_COLUMNS_SIZE = "FS_DISPLAY_COLUMNS_SIZE";
    private static final String DB_DISPLAY_COLUMNS = "DB_DISPLAY_COLUMNS";

    /**
     * The default settings.
     */
    private static Properties createDefaults() {
        Properties d = new Properties();
        String dir = System.getProperty("user.home") + File.separator + ".gasgano" + File.separator;
        d.setProperty("DATA_FILES", "");
        d.setProperty("TEXTFILE_EXTENSIONS", ".txt");
        d.setProperty("CLASSRULE_FILE", dir + "classification.rul");
        d.setProperty("FILTER_FILE", dir + "filter.flt");
        d.setProperty("KEYWORDLIST_DIR", dir + "keywordlists");
        d.setProperty("SCRIPTS_DIR", dir + "scripts");
        d.setProperty("SHORTEN_FILES_PATH", "true");
        d.setProperty("VERBOSE_LEVEL", "0");
        d.setProperty("UPDATE_TIMER", "0");
        d.setProperty("COMPONENT_FONT", "Dialog:12");
        d.setProperty("SHORT_FILENAME", "false");
        d.setProperty("RADEC_CONVERSION", "true");
        d.setProperty("MJD_SORTING", "false");
        d.setProperty("SHOW_EXTENSIONS", "false");
        d.setProperty("AUTO_DISPLAY", "false");
        d.setProperty("PRINT_FONT", "Dialog:5");
        d.setProperty("PRINTER_NAME", "");
        d.setProperty("PRINT_ORIENTATION", "L");
        d.setProperty("FITS_TO_VIEWER", "");
        d.setProperty("FITS_VIEWER_TYPE", "");
        d.setProperty("TFITS_TO_VIEWER", "");
        d.setProperty("TFITS_VIEWER_TYPE", "");
        d.setProperty("CUBE_TO_VIEWER", "");
        d.setProperty("CUBE_VIEWER_TYPE", "");
        for (int i = 1; i <= 4; i++) {
            d.setProperty("MENU_CUSTOM" + i, "");
            d.setProperty("MENU_CUSTOM" + i + "_LBL", "");
        }
        d.setProperty("MENU_RETRIEVE", "");
        d.setProperty("RECIPE_SET", "");
        d.setProperty("DBOBS_SERVER_URL", "");
        d.setProperty("DBOBS_USERID", "");
        d.setProperty("DBOBS_PERIOD", "All");
        d.setProperty("DBOBS_INSTRUMENT", "All");
        d.setProperty("DBOBS_REQUIRED", "false");
        d.setProperty("DB_SERVER_URL", "");
        d.setProperty("DB_USER_NAME", "");
        d.setProperty("OB_STATUS_FROM_DB_REQUIRED", "false");
        d.setProperty(FS_DISPLAY_COLUMNS, "CLASSIFICATION;INSTRUME;DATE-OBS");
        d.setProperty(DB_DISPLAY_COLUMNS, "CLASSIFICATION;INSTRUME;DATE-OBS");
        return d;
    }

    /**
     * Settings from the given file, defaults for what it does not set. A file
     * that does not exist gives the defaults.
     */
    public GasProp(File file) {
        super(createDefaults());
        this.file = file;
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                load(in);
            } catch (IOException e) {
                System.out.println("Error reading settings file: " + file + " " + e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
        readVectors();
    }

    /**
     * The settings file of the user: the file named by the system property
     * <code>gasgano.properties</code>, else <code>~/.gasgano.properties</code>.
     */
    public static File getPropertiesFile() {
        String name = System.getProperty("gasgano.properties");
        if (name == null) {
            name = System.getProperty("user.home") + File.separator + ".gasgano.properties";
        }
        return new File(name);
    }

    /**
     * The settings of this session, loaded on first use. They become the
     * property source of PropertyDB.
     */
    public static synchronized GasProp getProperties() {
        if (properties == null) {
            setProperties(new GasProp(getPropertiesFile()));
        }
        return properties;
    }

    /**
     * Make the given settings those of this session (and of PropertyDB).
     */
    public static synchronized void setProperties(GasProp prop) {
        properties = prop;
        PropertyDB.getInstance().setPropertySource(prop);
    }

    /**
     * A copy of these settings, with its own lists, e.g. for an editor.
     */
    public synchronized Object clone() {
        GasProp copy = (GasProp) super.clone();
        copy.instruments = new Vector(instruments);
        copy.instrumentGrouping = new Vector(instrumentGrouping);
        copy.dbInstruments = new Vector(dbInstruments);
        copy.fsDisplayColumns = new Vector(fsDisplayColumns);
        copy.fsDisplayColumnsSize = new Vector(fsDisplayColumnsSize);
        copy.dbDisplayColumns = new Vector(dbDisplayColumns);
        return copy;
    }

    /**
     * Write the settings, lists included, to the settings file.
     *
     * @throws IOException if the file cannot be written
     */
    public synchronized void saveProperties() throws IOException {
        writeVectors();
        OutputStream out = new FileOutputStream(file);
        try {
            store(out, "Gasgano settings");
        } finally {
            out.close();
        }
    }

    /** Fill the lists from their keys. */
    private void readVectors() {
        instruments = nonNull(stringScanner(getProperty(INSTRUMENTS), ';'));
        instrumentGrouping = new Vector();
        for (int i = 0; i < instruments.size(); i++) {
            instrumentGrouping.addElement(
                    getProperty(INSTRUMENT_GROUPING + instruments.elementAt(i), ""));
        }
        dbInstruments = nonNull(stringScanner(getProperty(DB_INSTRUMENTS), ';'));
        fsDisplayColumns = nonNull(stringScanner(getProperty(FS_DISPLAY_COLUMNS), ';'));
        fsDisplayColumnsSize = nonNull(stringScanner(getProperty(FS_DISPLAY_COLUMNS_SIZE), ';'));
        dbDisplayColumns = nonNull(stringScanner(getProperty(DB_DISPLAY_COLUMNS), ';'));
    }

    /** Put the lists into their keys. */
    private void writeVectors() {
        for (Iterator it = new ArrayList(keySet()).iterator(); it.hasNext();) {
            String key = it.next().toString();
            if (key.startsWith(INSTRUMENT_GROUPING)) {
                remove(key);
            }
        }
        setProperty(INSTRUMENTS, stringBuilder(instruments, ';'));
        for (int i = 0; i < instruments.size() && i < instrumentGrouping.size(); i++) {
            setProperty(INSTRUMENT_GROUPING + instruments.elementAt(i),
                    String.valueOf(instrumentGrouping.elementAt(i)));
        }
        setProperty(DB_INSTRUMENTS, stringBuilder(dbInstruments, ';'));
        setProperty(FS_DISPLAY_COLUMNS, stringBuilder(fsDisplayColumns, ';'));
        setProperty(FS_DISPLAY_COLUMNS_SIZE, stringBuilder(fsDisplayColumnsSize, ';'));
        setProperty(DB_DISPLAY_COLUMNS, stringBuilder(dbDisplayColumns, ';'));
    }

    private static Vector nonNull(Vector v) {
        return (v == null) ? new Vector() : v;
    }

    /**
     * The keywords that group the files of an instrument.
     *
     * @param instrument the instrument (INSTRUME value)
     * @return the grouping keywords, null if the instrument has none
     */
    public Keyword[] getInstrumentGrouping(String instrument) {
        int index = instruments.indexOf(instrument);
        if (index < 0 || index >= instrumentGrouping.size()) {
            return null;
        }
        Vector names = stringScanner(
                String.valueOf(instrumentGrouping.elementAt(index)).replace(';', ','), ',');
        if (names == null || names.size() == 0) {
            return null;
        }
        Keyword[] result = new Keyword[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Keyword((String) names.elementAt(i), null);
        }
        return result;
    }

    /**
     * The recipe libraries of RECIPE_SET ("r1,r2=/lib/a.so;r3=/lib/b.so").
     *
     * @return the library paths, in order
     */
    public Iterator getRecipeLibraryNames() {
        return parseRecipeSet().keySet().iterator();
    }

    /**
     * The recipes of a library of RECIPE_SET.
     *
     * @param library the library path
     * @return the recipe names, empty if there are none
     */
    public List getRecipesForLibrary(String library) {
        List recipes = (List) parseRecipeSet().get(library);
        return (recipes == null) ? new ArrayList() : recipes;
    }

    private Map parseRecipeSet() {
        Map result = new LinkedHashMap();
        Vector libraries = stringScanner(getProperty("RECIPE_SET"), ';');
        if (libraries == null) {
            return result;
        }
        for (int i = 0; i < libraries.size(); i++) {
            String entry = (String) libraries.elementAt(i);
            int eq = entry.lastIndexOf('=');
            if (eq < 0) {
                continue;
            }
            List recipes = (List) result.get(entry.substring(eq + 1).trim());
            if (recipes == null) {
                recipes = new ArrayList();
                result.put(entry.substring(eq + 1).trim(), recipes);
            }
            Vector names = stringScanner(entry.substring(0, eq), ',');
            recipes.addAll(names);
        }
        return result;
    }

    /**
     * Is only the file system view in use (no observations database set)?
     */
    public static boolean isEnvironmentSafe() {
        String url = getProperties().getProperty("DBOBS_SERVER_URL");
        return (url == null) || (url.trim().length() == 0);
    }

    /**
     * Split a text at a separator.
     *
     * @param text the text, e.g. "a;b;c"
     * @param separator the separator
     * @return the trimmed, non-empty parts; null if the text is null
     */
    public static Vector stringScanner(String text, char separator) {
        if (text == null) {
            return null;
        }
        Vector result = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            if (part.length() > 0) {
                result.addElement(part);
            }
            start = end + 1;
        }
        return result;
    }

    /**
     * Join the entries of a list with a separator.
     *
     * @param list the entries
     * @param separator the separator
     * @return the joined text, "" for a null or empty list
     */
    public static String stringBuilder(Vector list, char separator) {
        StringBuffer result = new StringBuffer();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    result.append(separator);
                }
                result.append(String.valueOf(list.elementAt(i)));
            }
        }
        return result.toString();
    }

    /**
     * Remember the width of a display column, and save the settings.
     *
     * @param view 0 for the file system view, else the database view
     * @param column the column (keyword) name
     * @param width the new width
     */
    public static void columnSizeChanged(int view, String column, int width) {
        GasProp prop = getProperties();
        if (view != 0) {
            return;
        }
        int index = prop.fsDisplayColumns.indexOf(column);
        if (index < 0) {
            return;
        }
        while (prop.fsDisplayColumnsSize.size() <= index) {
            prop.fsDisplayColumnsSize.addElement("0");
        }
        prop.fsDisplayColumnsSize.setElementAt(String.valueOf(width), index);
        try {
            prop.saveProperties();
        } catch (IOException e) {
            System.out.println("Error writing settings file: " + prop.file + " " + e.toString());
        }
    }
}
