package org.renvivel.gasgano.datamodel.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.DFSTextFile;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * OBComponent for displaying  ASCII files.
 * <p>
 * When displayed, the data of the file is shown in a scrolling text panel.
 */

public class DFSTextFileOBComponent extends OBComponent implements DataModelChangeListener {

    private DFSTextFile myFile = null;

    /**
     * The notifier that we are listening to.
     */
    private DataModelChangeNotifier eventSource = null;

    /**
     * data icon.
     * The icon displayed for data components in the file browser.
     */ 
    private static JLabel dataLabel = new JLabel(
	    new ImageIcon(DFSTextFileOBComponent.class.getResource(
		    "/org/renvivel/gasgano/gui/icons/data.gif")),
		    SwingConstants.CENTER);
	
    /**
     * Construct a TextFileOBComponent from a filename.
     *
     * @param filename path of the text file
     */
    public DFSTextFileOBComponent(String filename) {
	// The first insertion runs before this constructor sets the pipe product flag.
	myFile = new DFSTextFile(filename);
	insertInDataModel();
	super.setPipeProduct(true);
    }
    
    
    //
    // Methods from OBComponent
    // ------------------------

    public DFSFile getSourceFile() {return myFile;}
    
    public int getStatus() {return myFile.getStatus();}
    
    /**
     * Returns an OBComponent which this component depends on
     * for classification and location.
     * If null is returned there is no such OBComponent available.
     *
     * Currently it is assumed that this is a FITS file component, if it exists.
     */
    private OBComponent getIdentifyingComponent ()
    {
	OBComponent  bestComponent          = null;
	DFSDataModel dataModel              = null;
	String       baseName               = myFile.getBaseName();
	Vector       identifiedComponents   = null;
	Enumeration  elements               = null;

	dataModel             = DFSDataModel.getDataModel();
	// Only the first FitsFileOBComponent with the same base name is used; null or empty results
	// mean there is no identifying component.
	identifiedComponents  = dataModel.getObComponentByBaseName(baseName);
	
	if ((identifiedComponents == null) || (identifiedComponents.isEmpty())) {
	    return null;
	}


	elements = identifiedComponents.elements();

	while ((bestComponent == null) && (elements.hasMoreElements()))
	{
	    bestComponent = (OBComponent) elements.nextElement();

	    if (bestComponent instanceof FitsFileOBComponent) {
	    	// OK!
	    }
	    else {
		// We have to search further.
		bestComponent = null;
	    }
	}

	return bestComponent;
    }


    /**
     * compute the header and set description link the data model.
     */
    private void insertInDataModel() {
	
	DFSDataModel dataModel = DFSDataModel.getDataModel();
	String program         = null;
	String obs             = null;
	String telescope       = null;
	String category        = null;
	DataModelChangeNotifier md = null;
	OBComponent identifyingOBComponent = null;
		    
	// Filtered files get status 4 and are neither inserted nor newly registered.
	if (!dataModel.passFilter(this)) {
	    myFile.setStatus(4);
	    return;
	}

	identifyingOBComponent = getIdentifyingComponent();

	// Without a reference component, placeholders are used and this component listens to the data
	// model itself.
	if (identifyingOBComponent == null) {
	    program   = "Unknown Program";
	    telescope = "Unknown Telescope";
	    obs       = "Unknown Observation";
	    md        = dataModel;
	} else { // We have a reference component..
	    FrameInfo frameInfo = new FrameInfo();

	    // The cast throws ClassCastException unless the FITS component is a
	    // KeywordContainerOBComponent.
	    dataModel.provideFrameInfo((KeywordContainerOBComponent) identifyingOBComponent,
				       frameInfo);

	    program   = frameInfo.programId;
	    telescope = frameInfo.telescopeId;
	    obs       = frameInfo.obsId;

	    // Listening to the reference component makes its changes reinsert this one.
	    md = identifyingOBComponent;
	}
 	// Check if we really have to do this......
 	if(!(storeProgram != null && storeProgram.equals(program)
 	     && storeObservation != null && storeObservation.equals(obs)
 	     && storeTelescope != null && storeTelescope.equals(telescope))) {
	    // A non-null eventSource means an earlier insertion. Clearing the stored values here lets
	    // the null checks below take the new ones.
	    if(eventSource != null) {
		storeProgram    = null;
		storeObservation = null;
		storeTelescope  = null;
		removeFromDataModel();
	    }

	    // Only status 3 leads to insertion and registration.
	    if(getStatus() == 3) {
		dataModel.addObComponent(program,obs,myFile.getPath().getParent(),telescope,this);
		storeProgram   = (storeProgram == null)    ? program   : storeProgram;
		storeObservation  = (storeObservation == null) ? obs       : storeObservation;
		storeTelescope = (storeTelescope == null)  ? telescope : storeTelescope;
		registerToNotifier(md);
	    }
	}
    }
    

    /**
     * Register to the notifier. An already registered notifier
     * will be unregistered.
     */
    private void registerToNotifier(DataModelChangeNotifier notifier) {
	// Registering the same notifier again does nothing. Passing null only unregisters.
	if (eventSource != notifier) {
	    if (eventSource != null)
		{eventSource.removeDataModelChangeListener(this);}
	    if (notifier != null)
	    	{notifier.addDataModelChangeListener(this);}
	    eventSource = notifier;
	}
    }

    
    /**
     * update the data model.
     * @see OBComponent#update()
     * @return the status of component
     */
    public int update() {
	
	// A re-read can change program, observation or telescope, so the component is reinserted.
	if(myFile.dataRefreshRequired()) {
	    myFile.readData();
	    insertInDataModel();
	}
	
	return getStatus();
    }


    /**
     * Reinserts this component into the data model on relevant
     * data model events caused by another component.
     */
    public void dataModelChanged(DataModelEvent e) {

        // Only added or deleted files and added observations cause reinsertion.
        if (e.getEvent() == DataModelEvent.FILE_ADDED
	    || e.getEvent() == DataModelEvent.FILE_DELETED
	    || e.getEvent() == DataModelEvent.OBSERVATION_ADDED ) {
        
	    if (PropertyDB.getInstance().isDebug(PropertyDB.debugEvent))
		System.out.println(getId() + " received dataModelChangeEvent.");

	    // Events caused by this component are ignored.
	    if(e.getFile() != this) {
		insertInDataModel();
	    }
        }
    }


    public JComponent getDisplayComponent() {

        JComponent displayComp = null;
	    
	// Try to read the file.
	if (myFile.readFile() == 1) {
	    // Some thread may have removed this file, update asap...
	    if (!DFSDataModel.getDataModel().isUpdating()) {
		Runnable updater = 
		    new Runnable() {
			    public void run() {
				DFSDataModel.getDataModel().update(); 
			    }
			};
		new Thread(updater).start();
	    }
	    return new JLabel("The file has been slyly removed from the filesystem", 
			      SwingConstants.CENTER);
	} else {

	    // Show the text data in a text display panel
	    displayComp = new DFSTextFileDisplay(toString(), myFile.getData());
	    // Free the text file data again
	    myFile.freeData();
	}
	
	return displayComp;
    }

    
    public JComponent getTreeCellComponent() {
	
	// Shared by all instances, like the label in DBOBComponent.
	JLabel  dataLabel = DFSTextFileOBComponent.dataLabel;

	dataLabel.setText(new String(toString()));
	dataLabel.setFont(getLabelFont());
	
	return dataLabel;
    }

    public String getId() {
	return  myFile.getAddress();
    }

    public void cleanup() {
	super.cleanup();
	
	// Make this component quiet by removing any relations to other objects
	registerToNotifier(null);
    }


}
