/*
 * A settings sub-panel that shows and edits a GasProp object's data-file list, keyword-list and
 * script directories, rule files, text-file extensions, path shortening, refresh interval and
 * verbose level. The constructor builds the widgets, fills them through loadProperties, and then
 * lays them out. saveProperties writes the widget values back under the same property keys and
 * returns a warning string. Both methods use the GasProp kept in gpi, so loadProperties must run
 * before saveProperties.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.gasgano.properties.GasProp;

/** 
 * This class implements a panel to set default file locations for locating data.
 */
public class DataPanel extends PropertyEditorSubPanel {
    /**
     * Set by loadProperties and written by saveProperties.
     */
    private GasProp gpi;
	private String selectedFile;
	private JTextField keyList;
	private JTextField scriptDir;
    private JTextField filterRule;
    private JTextField classificationRule;
    private JComboBox updateTimer;
    private JTextField verboseLevel;
    private JRadioButton shortenPaths;
    private JComboBox verboseLevelBox;
    private Vector verboseVector = new Vector();
    private Vector updateTimerVector = new Vector();
    /**
     * Runs parallel to updateTimerVector: the label at index i means the number of minutes at
     * index i here, so "5 minutes" at index 3 pairs with 5.
     */
    private Vector updateTimerValues = new Vector(5);
	private JTextField   textExt;
    private FileListChooser fileListChooser;
    private JPanel jpl = new JPanel();
    private JPanel jpr = new JPanel();
    private JPanel jpll = new JPanel();
    private JPanel jprl = new JPanel();
    private JPanel miniPanel = new JPanel();

	/** 
	 * Constructor. Sets up this panel to contain the data file list,
     * the keywordlist and script directory locations and the rule files.
	 * 
     * @param gpi A <code>GasProp</code> object containing the 
     *            defined file locations.
	 */
	public DataPanel(GasProp gpi) {
        
        // The VERBOSE_LEVEL property stores the index of the chosen entry, so this order fixes the
        // meaning of each stored number: "Timing" is saved as 5.
        verboseVector.addElement("No Verbose");
        verboseVector.addElement("DataModel Change");
        verboseVector.addElement("DataModel Events");
        verboseVector.addElement("External Commands");
        verboseVector.addElement("Basenames");
        verboseVector.addElement("Timing");
        verboseVector.addElement("Events");
        verboseVector.addElement("Expression Rules");
        verboseVector.addElement("Database");
        verboseVector.addElement("All verbose levels");

        updateTimerVector.addElement("No update");
        updateTimerVector.addElement("1 minute");
        updateTimerVector.addElement("2 minutes");
        updateTimerVector.addElement("5 minutes");
        updateTimerVector.addElement("30 minutes");

        updateTimerValues.addElement(new Integer(0));
        updateTimerValues.addElement(new Integer(1));
        updateTimerValues.addElement(new Integer(2));
        updateTimerValues.addElement(new Integer(5));
        updateTimerValues.addElement(new Integer(30));

		keyList = new JTextField(20);
		keyList.setToolTipText("Default directory for keyword list files.");
        
        scriptDir = new JTextField(20);
        scriptDir.setToolTipText("Default directory for script files.");
		
		filterRule = new JTextField(20);
		filterRule.setToolTipText("Location of filter rule file.");
        
        classificationRule = new JTextField(20);
        classificationRule.setToolTipText("Location of classification rule file.");
		
		textExt = new JTextField(20);
		textExt.setToolTipText("Semi-colon (;) separated list of text file extensions.");

        verboseLevelBox =  new JComboBox(verboseVector);
        
        updateTimer = new JComboBox(updateTimerVector);

        shortenPaths = new JRadioButton("shorten data files paths for commands", true); 
        
        // Must come after the widgets above are created, because it calls setText and setSelected
        // on them. It must also come before the layout code, because it creates fileListChooser,
        // which is added to the panel at the end of this constructor.
        loadProperties(gpi);

        TitledBorder fileBorder = new TitledBorder("Filesystem specifications");
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel panel2 = new JPanel(new BorderLayout());

        this.setLayout(new BorderLayout(5,5));
        mainPanel.setBorder(fileBorder);

        // Both columns use eight grid rows, so each label lines up with its field. The blank label
        // in the fifth row matches the blank label added to jpr.
        jpl.setLayout(new GridLayout(8,1));
        jpl.setBorder(new EmptyBorder(3,3,3,3));
        jpl.add(new JLabel("Keyword List directory:",SwingConstants.RIGHT));
        jpl.add(new JLabel("Scripts directory:",SwingConstants.RIGHT));
        jpl.add(new JLabel("Filter Rule file:",SwingConstants.RIGHT));
        jpl.add(new JLabel("Classification Rule file:",SwingConstants.RIGHT));
        jpl.add(new JLabel());
        jpl.add(new JLabel("Textfile Extensions:",SwingConstants.RIGHT));

        jpr.setLayout(new GridLayout(8,1));
        jpr.setBorder(new EmptyBorder(3,3,3,3));
        jpr.add(setupFileChooserPanel(keyList,JFileChooser.DIRECTORIES_ONLY));
        jpr.add(setupFileChooserPanel(scriptDir,JFileChooser.DIRECTORIES_ONLY));
        jpr.add(setupFileChooserPanel(filterRule,JFileChooser.FILES_ONLY));
        jpr.add(setupFileChooserPanel(classificationRule,JFileChooser.FILES_ONLY));
        jpr.add(new JLabel());
        jpr.add(textExt);

        // Replaces the panel made by the field initializer, as the next line does for jpll.
        jprl = new JPanel(new GridLayout(2,1));
        jprl.setBorder(new EmptyBorder(3,3,3,3));

        jpll = new JPanel(new GridLayout(2,2));
        jpll.setBorder(new EmptyBorder(3,3,3,3));


        panel1.setBorder(new EtchedBorder());
        jpll.add(new JLabel("Automatic Filesystem Refresh:",SwingConstants.RIGHT));
        jprl.add(updateTimer);

        jpll.add(new JLabel("Verbose Level:",SwingConstants.RIGHT));
        jprl.add(verboseLevelBox);
        
        panel2.add("Center",jpll);
        panel2.add("East", jprl);
        panel1.add("North", shortenPaths);
        panel1.add("West",panel2);
        mainPanel.add("West", jpl);
        mainPanel.add("Center", jpr);


        // fileListChooser is not null here, because loadProperties has already created it.
        this.add("North", fileListChooser);
        this.add("Center", mainPanel);
        this.add("South", panel1);
	}

	/**
	 * Loads the current properties into the panel.
	 * 
     * @param gpi <code>GasProp</code> object containing GASGANO 
     *            properties.
	 */
	@Override
	public void loadProperties(GasProp gpi) {
        this.gpi = gpi;
        String temp = "";

        
        // The chooser is created only on the first load, so later reloads update the same
        // component that is already shown in the panel.
        if(fileListChooser == null)
            fileListChooser = new FileListChooser();
        Vector fileList = null;

        temp = gpi.getProperty("DATA_FILES");
        // DATA_FILES holds a semicolon-separated list. If the scanner returns null, the chooser
        // keeps whatever list it already had.
        fileList = GasProp.stringScanner(temp, ';');
        if(fileList != null)
            fileListChooser.setFileList(fileList);

		keyList.setText(gpi.getProperty("KEYWORDLIST_DIR"));

        scriptDir.setText(gpi.getProperty("SCRIPTS_DIR"));

		filterRule.setText(gpi.getProperty("FILTER_FILE"));

        classificationRule.setText(gpi.getProperty("CLASSRULE_FILE"));

		textExt.setText(gpi.getProperty("TEXTFILE_EXTENSIONS"));

        temp = gpi.getProperty("SHORTEN_FILES_PATH");
        // Only the exact string "true" selects the button; any other value, such as "TRUE", clears
        // it.
        if(temp.equals("true"))
            shortenPaths.setSelected(true);
        else
            shortenPaths.setSelected(false);
        // Both numeric properties are parsed in one try block. If VERBOSE_LEVEL is not a number,
        // UPDATE_TIMER is never read and both boxes reset to their first entry.
        try {
            int val = Integer.parseInt(gpi.getProperty("VERBOSE_LEVEL"));
            verboseLevelBox.setSelectedIndex(val);
                   
            // The stored value is a number of minutes, not an index. For example, "5" becomes
            // index 3 ("5 minutes"), while an unlisted value such as "10" gives -1 and falls back
            // to "No update".
            val = updateTimerValues.indexOf(Integer.valueOf(gpi.getProperty("UPDATE_TIMER")));
            if(val == -1)
                updateTimer.setSelectedIndex(0);
            else
                updateTimer.setSelectedIndex(val);
        } catch (NumberFormatException e) {
            verboseLevelBox.setSelectedIndex(0);
            updateTimer.setSelectedIndex(0);
        }        
    }
    
	/**
	 * Sets the current properties in the GasProp object to the 
	 * properties defined in this panel.
	 * 
     * @return message String containing any warning messages.
	 */
	@Override
	public String saveProperties() {
        // Stays null when every required field has text. Each empty field overwrites it, so only
        // the warning for the last empty field checked is returned.
        String message = null;

        gpi.put("DATA_FILES",
                 GasProp.stringBuilder(fileListChooser.getFileList(),';'));

		// An empty or blank field leaves the old property value in place. A field with text is
		// stored without trimming, so surrounding spaces are kept.
		if(!keyList.getText().trim().equals(""))
			gpi.put("KEYWORDLIST_DIR",keyList.getText());
		else 
			message = "Data Panel: Keyword List Directory field  empty";

        if(!scriptDir.getText().trim().equals(""))
            gpi.put("SCRIPTS_DIR",scriptDir.getText());
        else
            message = "Data Panel: Scripts Directory field empty";

        if(!filterRule.getText().trim().equals(""))
            gpi.put("FILTER_FILE",filterRule.getText());
        else 
            message = "Data Panel: Filter File field  empty";

        if(!classificationRule.getText().trim().equals(""))
            gpi.put("CLASSRULE_FILE",classificationRule.getText());
        else 
            message = "Data Panel: Classification Rules File field  empty";

		// Unlike the four fields above, this value is stored even when it is empty.
		gpi.put("TEXTFILE_EXTENSIONS",textExt.getText());
        gpi.put("VERBOSE_LEVEL",
                String.valueOf(verboseLevelBox.getSelectedIndex()));

        // Converts the selected index back to minutes through the parallel list. For example,
        // index 4 stores "30".
        gpi.put("UPDATE_TIMER",
                String.valueOf(updateTimerValues.elementAt(updateTimer.getSelectedIndex())));

        if(shortenPaths.isSelected())
            gpi.put("SHORTEN_FILES_PATH", "true");
        else 
            gpi.put("SHORTEN_FILES_PATH", "false");

        return(message);
	}

    @Override
    public int restartRequired() {
        return(NOACTION_ON_SAVE);
    }
}
