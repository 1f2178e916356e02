package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.RADECConverter;
import org.renvivel.gasgano.tools.SortedHashtable;

/** An OBComponent which resides in database.
 *
 * This component does not contain any data, only keywords.
 * The classification for the database OBComponent relies on the rules
 * of the data model's rule table, narrowed down by the
 * <tt>INSTRUME</tt> keyword when present.
 */

public class DBOBComponent implements KeywordSet {

    /**
     * RA and DEC values, in milliarcseconds, are divided by this before conversion to degrees, so
     * 7.2e6 becomes 2.0.
     */
    private static final double milliarcsecPerDegree = 3.6e6;

    /*-------------------- private members --------------------  */

    /** Maps keyword names to the keywords of this component */
    private SortedHashtable  hTable = null;

    /** Keywords of this component in the order they were added */
    private Vector keywordArray = null;

    /** Program in which the current object is located  */
    private SortedHashtable program = null;

    /** Observation Block in which the current object is located  */
    private SortedHashtable ob = null;

    /** Telescope name */
    private String telescope = null;

    /** Observation containers set through setObservation() */
    private DBContainer[] obs  = new DBContainer[3];

    /** Name of this component, taken from ARCFILE; uniqueness is not guaranteed */
    private String fileName = null;

    /** Keywords which the user wants as a filter */
    private static Vector keywordFilter;

    /** Factory used for the generation of descriptions
     * @see org.renvivel.gasgano.datamodel.FileDescription */
    private static FileDescription descFactory = null;

    /** File classification, determined by classify() */
    private  String classification = null;

    /** Flag indicating whether or not the component is produced by a pipeline */
    private boolean isPipeProduct = false;

    /** Keywords queried for every database component */
    private static Keyword[] defaultKeywordQuery = null;

    /** Number of identifying keywords at the start of defaultKeywordQuery */
    private static final int numberIdKeys = 3;

    /** A string array containing keywords to be displayed in the GUI */
    private String[] columnDisplayData = null;

    /** The label Font used when diplayed on the GUI */
    private Font labelFont = null;

    /**
     * Shared by all instances: getTreeCellComponent re-labels and returns this same label, so a
     * label returned earlier shows the text of the latest call.
     */
    private static JLabel  rawLabel = new JLabel(
	    new ImageIcon(DBOBComponent.class.getResource(
		    "/org/renvivel/gasgano/gui/icons/rawfits.gif")),
		    SwingConstants.CENTER);


    /**
     * Default constructor.
     */
    public DBOBComponent() {

	hTable = new SortedHashtable();
	keywordArray =  new Vector(0);
    }

    /**
     * Initializing the object BEFORE calling the setDescription() method.
     */
    public void init() {

	// If no query was set, this builds one with only the three identifying keywords.
	if (defaultKeywordQuery == null) {
	    setDefaultKeywordQuery(null);
	}

	// ARCFILE must already be added: getKeyword returns null for a missing name, and getValue
	// would then throw NullPointerException.
	fileName = getKeyword("ARCFILE").getValue();

	// Must run before the CLASSIFICATION keyword is added, because that keyword takes the result,
	// which is never null after classify().
	classify();

	addKeyword(
		new Keyword("CLASSIFICATION", getClassification()));

	// The query keywords are static and shared, so after this call they hold this component's
	// values until the next component's init().
	fillDefaultKeywords();
	setDescription();

	// TELESCOP must be present, or this throws NullPointerException.
	setTelescope(getKeyword("TELESCOP").getValue());
    }

    public String toString() {
	return fileName;
    }

    public String getId() {
	return toString();
    }

    /** Returns the current Header keywords */
    public KeywordBlock getHeaderKeywordBlock() {

	return new KeywordBlock(keywordArray, hTable);
    }



    /** Copies the values of this component's keywords into the
     * default keyword query, using "" for missing keywords.
     */
    private void fillDefaultKeywords() {

	// Requires defaultKeywordQuery to be non-null; init() ensures this.
	for (int i = 0; i < defaultKeywordQuery.length; i++) {
	    Keyword keywordFromTable =
		     getKeyword(defaultKeywordQuery[i].getName());

	    defaultKeywordQuery[i].setValue(
		    (keywordFromTable == null)? "" : keywordFromTable.getValue());
	}
    }

    /** Lets the description factory, if any, set the description
     * of this component.
     */
    public void setDescription() {

	if(getDefaultFileDescription() != null)
	    getDefaultFileDescription().setDescription(this);
    }

    /** sets the FileDescription factory.
     * @param descFactoryIn is a factory used to generate file
     * descriptions */
    public static void setDefaultFileDescription(FileDescription descFactoryIn) {
	descFactory = descFactoryIn;
    }

    /** gets the FileDescription factory.
     * @see org.renvivel.gasgano.datamodel.FileDescription
     */
    public static FileDescription getDefaultFileDescription() {
	return  descFactory;
    }


    /** Get the query keywords required to classify a OBD_container component.  */
    public static Keyword[] getDefaultKeywordQuery() {

	return defaultKeywordQuery;
    }

    /** Set the default keywords required to classify a OBD_container
     * @param queryKeywordIn a Keyword[] array
     */
    public static void setDefaultKeywordQuery(Keyword[] queryKeywordIn) {


	// A null input yields only the three identifying keywords. With two extra keywords the array
	// has 5 entries, and the extras sit at indexes 3 and 4.
	int nSize = (queryKeywordIn ==  null) ? 0 : queryKeywordIn.length;
	defaultKeywordQuery  = new Keyword[numberIdKeys + nSize];

	// Place the first number of keywords, which identify a DBOBComponent
	defaultKeywordQuery[0] = new Keyword("OBS.PROG.ID", null);
	defaultKeywordQuery[1] = new Keyword("OBS.ID", null);
	defaultKeywordQuery[2] = new Keyword("ARCFILE", null);

	if (queryKeywordIn != null) {
	    // Only references are copied, so the caller's Keyword objects end up in the shared query
	    // and get their values overwritten.
	    System.arraycopy(queryKeywordIn, 0, defaultKeywordQuery, numberIdKeys, queryKeywordIn.length);
	}
    }


    /** Adds keywords to the current list of keywords which identifies a bd.
     * @param queryKeywordIn a Keyword[] array
     */
    public static void addToDefaultKeywordQuery(Keyword[] queryKeywordIn) {

	// The first call also puts the three identifying keywords in front. Later calls only append,
	// do not check for duplicates, and ignore null.
	if (defaultKeywordQuery ==  null) {

	    setDefaultKeywordQuery(queryKeywordIn);

	} else {

	    if (queryKeywordIn != null) {
		Keyword[]  oldArray = defaultKeywordQuery;
		defaultKeywordQuery = new Keyword[oldArray.length + queryKeywordIn.length];

		System.arraycopy(oldArray, 0, defaultKeywordQuery, 0, oldArray.length);
		System.arraycopy(queryKeywordIn, 0, defaultKeywordQuery, oldArray.length, queryKeywordIn.length);
	    }
	}
    }

    /**
     * Get keywords to be displayed in the GUI
     */
    public String[] getDisplayData() {

	return columnDisplayData;
    }

    /**
     * Set keywords to be displayed in the GUI
     */
    public void setDisplayData(String[] displayData) {

	columnDisplayData = displayData;
    }


    /*----------------------  public methods ---------------------  */
    /**
     * set the hashtable with program (key instrument keyword)
     * @param program the key hashtable
     */
    public void setProgram(SortedHashtable program) {
	this.program = program;
    }

    /**
     * set the name of the telescope
     * @param telescope name
     */
    public void setTelescope(String telescope) {
	this.telescope = telescope;
    }

    /**
     * set the observation block in component (keywords, num key, order)
     * @param obs observation block
     * @param order order
     */
    public void setObservation(DBContainer obs, int order) {
	// order must be 0 to 2, or the array access throws ArrayIndexOutOfBoundsException.
	this.obs[order] = obs;
    }

    /**
     * get the observation block.
     * @param order order
     */
    public DBContainer getObservation(int order) {
	return obs[order];
    }

    /**
     * get the program keywords.
     */
    public SortedHashtable getProgram() {
	return program;
    }

    /**
     * get telescope keyword
     * @return telescope name
     */
    public String getTelescope() {
	// Null and "" both give the placeholder.
	if(telescope == null || telescope!= null && telescope.equals(new String("")))
	    return "Unknown Telescope";
	else
	    return telescope;
    }

    /**
     * return keyword Vector
     */
    public Vector getVector() {
	return keywordArray;
    }

    /** Update the file type
     */
    public void classify() {
	classify(DFSDataModel.getDataModel().getRuleTable());

	if (getDefaultFileDescription() != null) {
	}
    }


    public void  classify(RuleTable ruleTable) {
	long start = 0;

	if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
	    start = System.currentTimeMillis();
	}

	// Reset so that a result from an earlier call does not survive when no rule matches.
	classification = null;

	if (ruleTable != null) {

	    ClassificationRule rule  = null;

	    // With INSTRUME present, only that instrument's rules are tried. The first matching rule
	    // in enumeration order wins.
	    Keyword instr = getKeyword("INSTRUME");

	    // Check if we're able to narrow down the search on the keyword INSTRUME.
	    Enumeration elements = (instr != null) ? ruleTable.elements(instr.getValue()) : ruleTable.elements();

	    while (elements.hasMoreElements()) {

		rule = (ClassificationRule) elements.nextElement();

		if (rule == null) {
		    continue;
		}

		if (rule.match(this)) {
		    classification = rule.getClassification();
		    break;
		}
	    } // while
	}

	// After classify() the classification is never null.
	if (classification == null) {
	    classification = "UNCLASSIFIED";
	}
    }



    /** Returns the classification determined by classify() */
    public String getClassification() {
	return classification;
    }


    public static void setKeywordFilter(Vector filterKeywords) {
	keywordFilter = filterKeywords ;
    }

    public static Vector getKeywordFilter() {
	return keywordFilter ;
    }


    /** No such entry */
    public void removeKeyword(String name) {

    }
    /** No such entry */
    public void replaceKeyword(Keyword keyword) {

    }



    public JComponent getTreeCellComponent() {

	JLabel  rawLabel = DBOBComponent.rawLabel;
	Color  dbColor = GUIUtils.dataBaseColor;

	rawLabel.setText(toString());
	rawLabel.setForeground(dbColor);


	rawLabel.setFont(getLabelFont());

	return rawLabel;
    }


    public Font getLabelFont() {

	// Built once per instance. COMPONENT_FONT must have the form "name:size", so "Dialog:12" gives
	// Dialog at size 12. Without a colon, substring throws; a size that is not an integer makes
	// parseInt throw NumberFormatException.
	if (labelFont == null) {

	    String labelName;
	    String fontSize;

	    String fontList =
		PropertyDB.getInstance().getProperty("COMPONENT_FONT");

	    int colon = fontList.indexOf(":", 0);

	    labelName = fontList.substring(0, colon);
	    fontSize = fontList.substring(colon+1, fontList.length());

	    labelFont =
		new Font(labelName, Font.PLAIN, Integer.parseInt(fontSize));

	}

	return labelFont;
    }


    public JComponent getDisplayComponent() {

	JComponent displayComp = null;

	String title = null;
	FitsTableModel model = null;

	title = toString() + " " + getClassification();

	model = new FitsTableModel(this);

	displayComp = new FitsFileDisplay(title, model);

	return displayComp;
    }


    /**
     * Get the keyword with name.
     * @param name keyword name
     * @return the value keyword
     */
    public Keyword getKeyword(String name) {
	Keyword keyword = null;
	// Null when no keyword of that name was added.
	keyword = (Keyword) hTable.get(name);
	return keyword;
    }


    /**
     * Add keyword in Table
     * @param value keyword value
     */
    public void addKeyword(Keyword value) {

	// A null keyword is ignored.
	if (value != null) {

	    /* Calculate RA and Dec values
	       and store them in a nice format */
	    if ( value.getName().equals("RA") ) {
		// The value must parse as a double, or Double.valueOf throws NumberFormatException. The
		// passed Keyword is changed in place: "5.4e8" becomes 150.0 before RAconvert.
		value.setValue( RADECConverter.RAconvert (
				    String.valueOf(
					   Double.valueOf(
						  value.getValue()).doubleValue()/milliarcsecPerDegree)));
	    }

	    if ( value.getName().equals("DEC") ) {
		value.setValue( RADECConverter.DECconvert(
				    String.valueOf(
					Double.valueOf(
					       value.getValue()).doubleValue()/milliarcsecPerDegree)));
	    }


	    // Even if put fails, the keyword is still appended below, so the vector and the table can
	    // then differ.
	    try {
		hTable.put( value.getName(), value);
	    }
	    catch (NullPointerException npe) {
		System.out.println("error:" + npe.toString());
	    }

	    // Adding a name twice leaves the table with the latest keyword and the vector with both.
	    keywordArray.addElement(value);
	}
    }

    public void freeHeaderMemory() {

	// Afterwards getKeyword returns null for every name, so init() would throw.
	hTable.clear();
	keywordArray.removeAllElements();
    }
}
