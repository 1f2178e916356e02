package org.renvivel.gasgano.datamodel.gui;

import java.util.Vector;

import javax.swing.JComponent;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * A component backed by a FITS file, whose header keywords classify it, file
 * it and fill the keyword columns of the tree.
 */
public abstract class KeywordContainerOBComponent extends OBComponent implements Comparable {

    /** The file of this component */
    protected FitsFile myFile = null;

    /** The archive name of the file (ARCFILE) */
    protected String arcFile = null;

    /**
     * Keywords read from every file: [0] program id, [1] observation id, [2] ARCFILE,
     * then the keywords others add. They hold the values of the file read last.
     */
    protected static Keyword[] defaultKeywordQuery = null;

    /** Number of identifying keywords at the start of defaultKeywordQuery */
    private static final int numberIdKeys = 3;

    /** Time spent and number of files in the constructors (debug level 5) */
    protected static long initTime = 0;
    protected static int initNumber = 0;

    /** The values of the display columns (GasProp.fsDisplayColumns) */
    private String[] columnDisplayData = null;

    /**
     * Reads the header of the file, classifies it with the data model's rule
     * table and keeps the values of the default query and the display columns.
     * @param path the path of the FITS file.
     */
    public KeywordContainerOBComponent(String path) {
        super();
        Keyword[] query = readQuery();
        myFile = new FitsFile(path, DFSDataModel.getDataModel().getRuleTable(), query);
        keepQueryValues(query);
        setPipeProduct(myFile.isPipelineProduct());
    }

    /**
     * Clears the query values and appends one keyword per display column.
     */
    private Keyword[] readQuery() {
        if (defaultKeywordQuery == null) {
            setDefaultKeywordQuery(null);
        }
        Vector columns = GasProp.getProperties().fsDisplayColumns;
        Keyword[] query = new Keyword[defaultKeywordQuery.length + columns.size()];
        for (int i = 0; i < defaultKeywordQuery.length; i++) {
            defaultKeywordQuery[i].setValue(null);
            query[i] = defaultKeywordQuery[i];
        }
        for (int i = 0; i < columns.size(); i++) {
            query[defaultKeywordQuery.length + i] = new Keyword(columns.elementAt(i).toString(), null);
        }
        return query;
    }

    /**
     * Takes the archive name and the display column values from the query just read.
     */
    private void keepQueryValues(Keyword[] query) {
        arcFile = defaultKeywordQuery[2].getValue();
        columnDisplayData = new String[query.length - defaultKeywordQuery.length];
        for (int i = 0; i < columnDisplayData.length; i++) {
            columnDisplayData[i] = query[defaultKeywordQuery.length + i].getValue();
        }
    }

    /** The CLASSIFICATION column follows the classification of the file. */
    private void refreshClassificationColumn() {
        Vector columns = GasProp.getProperties().fsDisplayColumns;
        for (int i = 0; i < columns.size() && i < columnDisplayData.length; i++) {
            if (columns.elementAt(i).toString().equals("CLASSIFICATION")) {
                columnDisplayData[i] = myFile.getClassification();
            }
        }
    }

    public static Keyword[] getDefaultKeywordQuery() {
        return defaultKeywordQuery;
    }

    /**
     * Sets the default query: the identifying keywords followed by the given ones.
     */
    public static void setDefaultKeywordQuery(Keyword[] queryKeywordIn) {
        int nSize = (queryKeywordIn == null) ? 0 : queryKeywordIn.length;
        defaultKeywordQuery = new Keyword[numberIdKeys + nSize];
        defaultKeywordQuery[0] = new Keyword("OBS.PROG.ID", null);
        defaultKeywordQuery[1] = new Keyword("OBS.ID", null);
        defaultKeywordQuery[2] = new Keyword("ARCFILE", null);
        if (queryKeywordIn != null) {
            System.arraycopy(queryKeywordIn, 0, defaultKeywordQuery, numberIdKeys, nSize);
        }
    }

    /**
     * Appends keywords to the default query.
     */
    public static void addToDefaultKeywordQuery(Keyword[] queryKeywordIn) {
        if (defaultKeywordQuery == null) {
            setDefaultKeywordQuery(queryKeywordIn);
        } else if (queryKeywordIn != null) {
            Keyword[] oldArray = defaultKeywordQuery;
            defaultKeywordQuery = new Keyword[oldArray.length + queryKeywordIn.length];
            System.arraycopy(oldArray, 0, defaultKeywordQuery, 0, oldArray.length);
            System.arraycopy(queryKeywordIn, 0, defaultKeywordQuery, oldArray.length, queryKeywordIn.length);
        }
    }

    /** Files the component under the given program, observation and telescope. */
    public abstract void addToDataModel(String programId, String obsId, String telescopeId);

    public abstract String getArcfile();

    public abstract void classify();

    public String getId() {
        return myFile.getAddress();
    }

    public int getStatus() {
        return myFile.getStatus();
    }

    public DFSFile getSourceFile() {
        return myFile;
    }

    public String getInstrument() {
        return myFile.getInstrument();
    }

    public String getClassification() {
        return myFile.getClassification();
    }

    /** @return the grouping of the file by its instrument's grouping keywords, or null. */
    public String getIntermediateGrouping() {
        return myFile.getIntermediateGrouping();
    }

    /**
     * With MJD_SORTING "true", files of an observation sort by MJD-OBS; else,
     * and for files without it, they keep the order of their names.
     */
    public int compareTo(Object o) {
        if ("true".equals(PropertyDB.getInstance().getProperty("MJD_SORTING"))) {
            try {
                return Double.compare(Double.parseDouble(myFile.getMjdObs()),
                                      Double.parseDouble(((KeywordContainerOBComponent) o).myFile.getMjdObs()));
            } catch (NumberFormatException e) {
                // no MJD-OBS: by name
            }
        }
        return 0;
    }

    /** @return the values of the display columns, one per GasProp.fsDisplayColumns entry. */
    public String[] getDisplayData() {
        refreshClassificationColumn();
        return columnDisplayData;
    }

    /**
     * Reads the file again when it changed on disk and files it again.
     */
    public int update() {
        if (myFile.dataRefreshRequired()) {
            removeFromDataModel();
            Keyword[] query = readQuery();
            myFile = new FitsFile(myFile.getAddress(), DFSDataModel.getDataModel().getRuleTable(), query);
            keepQueryValues(query);
            if (getStatus() == 3) {
                addToDataModel(defaultKeywordQuery[0].getValue(),
                               defaultKeywordQuery[1].getValue(), myFile.getTelescope());
            }
        }
        return getStatus();
    }

    /**
     * The header (and the extensions when SHOW_EXTENSIONS is set) in a FitsFileDisplay.
     */
    public JComponent getDisplayComponent() {
        myFile.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions());
        myFile.addMetaKeywords();
        FitsTableModel model = new FitsTableModel(myFile);
        myFile.freeHeaderMemory();
        return new FitsFileDisplay(toString() + " " + getClassification(), model);
    }
}
