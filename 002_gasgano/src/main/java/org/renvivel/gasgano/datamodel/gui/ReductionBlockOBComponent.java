package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.ReductionBlock;
import org.renvivel.gasgano.datamodel.ReductionBlockCommon;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Tree node for a reduction block file. It places itself in the data model under the program,
 * observation and telescope of a matching FITS product, or under placeholder names when there is
 * none yet. It also listens to that source so it can place itself again when the model changes.
 */
public class ReductionBlockOBComponent extends OBComponent
	implements DataModelChangeListener, ReductionBlockCommon {

    private ReductionBlock myFile = null;

    private DataModelChangeNotifier eventSource = null;

    /**
     * One label is shared by every instance, and getTreeCellComponent overwrites its text, colour
     * and font on each call. A returned label is only valid until the next call.
     */
    private static JLabel dataLabel = new JLabel(
		new ImageIcon(ReductionBlockOBComponent.class.getResource(
		    "/org/renvivel/gasgano/gui/icons/data.gif")),
		JLabel.CENTER
	);

    public ReductionBlockOBComponent(String filename) {
      super();

      // The block must exist before insertInDataModel, which reads its status, product names and
      // file lists.
      myFile = new ReductionBlock(filename);
      insertInDataModel();
    }

    /** Add the OB component representing this file to the data model.
     */
    private void insertInDataModel() {
        DFSDataModel dataModel = DFSDataModel.getDataModel();
	String newProg      = null;
	String newObs       = null;
	String newTelescope = null;
	KeywordContainerOBComponent idComp = null;
	DataModelChangeNotifier newEventSource = null;

	// A block with status 2 is neither filtered nor added, and its existing associations are left
	// as they are.
	if (myFile.getStatus() == 2) {
	    return;
        }
        /* If the product of this Recipe was selected by some
         * DataModelChangeListeners to be hidden, we must not create the
         * corresponding OB Component.
         */
        else if (! dataModel.passFilter(this)) {
            // Status 4 marks the block as filtered out, and nothing is added or associated on this
            // call.
            myFile.setStatus(4);
            return;
        }

        Vector obComps = dataModel.getObComponentByBaseName(
            myFile.getProductBaseName(),
	    myFile.getProductDirectory()
        );

	if (obComps != null && !obComps.isEmpty()) {
	     Enumeration en = obComps.elements();
	     OBComponent ob;

	     // Only the first FitsFileOBComponent sharing the product base name and directory
	     // identifies the block; any further matches are ignored here.
	     while (idComp == null && en.hasMoreElements()) {
		 ob = (OBComponent) en.nextElement();
		 if (ob != null)
		     if (ob instanceof FitsFileOBComponent)
			 idComp = (KeywordContainerOBComponent) ob;
	     }
	}

	/* If the specific OB/PROG for this component is not found 
	 * (i.e. the corresponding product has not been added to the
	 * data model yet), the identifying component is set to be
	 * the data model itself.
	 */
	if (idComp == null) {
	    // With no identifying product, the block listens to the whole data model. Any later model
	    // change then retries the insert, which finds the product once it has been added.
	    newEventSource = dataModel;

	    newProg = "Unknown Program";
	    newObs  = "Unknown Observation";
            newTelescope = "Unknown Telescope";
	}
	else {
	    newEventSource = idComp;

	    FrameInfo f = new FrameInfo();
	    dataModel.provideFrameInfo(idComp, f);

	    newProg = f.programId;
	    newObs  = f.obsId;
            newTelescope = f.telescopeId;
	}

	/* If this component is providing information to the DM through
	 * a different (or invalid) OB component from the previous
	 * one, unregister from the old eventSource. */
	if (
	       storeProgram == null 
	   ||
	       ! storeProgram.equals(newProg)
	   ||
	       storeObservation == null
	   ||
	       ! storeObservation.equals(newObs)
           ||
               storeTelescope == null
           ||
               ! storeTelescope.equals(newTelescope)
            ) {

	    /* Check if old eventSource has to be unregistered. */
	    if (eventSource != null) {
		// Clearing program and observation lets the assignments below take the new values instead
		// of keeping the old ones.
		storeProgram     = null;
		storeObservation = null;
		removeFromDataModel();
	    }

	    /* Get what we need to add this OB component to the data model. */
	    if (getStatus() == 3) {
		// Only a status of 3 adds and registers the block; otherwise eventSource keeps its
		// previous value.
		dataModel.addObComponent(
		    newProg,
		    newObs,
		    myFile.getPath().getParent(),
		    newTelescope,
		    this
		);
		// In case we are getting newProg/Obs from the files 
		// already added to the data model, we don't want to get them
		// from the next added FileOBComponent.
		storeProgram     = (storeProgram     != null) ? storeProgram     : newProg;
		storeObservation = (storeObservation != null) ? storeObservation : newObs;
		storeTelescope = (storeTelescope != null) ? storeTelescope : newTelescope;

		// eventSource becomes non-null here, which enables the association step below.
		registerToNotifier(newEventSource);
	    }
        }


	/* At this point we might not have added anything to the data model
	 * or we might have previously added the OB Component (eventSource 
	 * not null). However, the list of associated reduction blocks could
	 * still need to be updated, so we proceed with this job.
	 */
	if (eventSource != null) {
	    OBComponent ob;
	    String fileName;

	    // The block is associated with itself, with pipeline products sharing its product base
	    // name, with its input files (looked up by archive name) and with its master calibration
	    // files (looked up by name). Names with no component in the model are skipped.
	    addAssociatedReductionBlock(this);

	    if (
		obComps != null && ! obComps.isEmpty()
	    ) {
		Enumeration en = obComps.elements();
		while (en.hasMoreElements()) {
		    ob = (OBComponent) en.nextElement();
		    if (ob != null) {
			if (ob.isPipeProduct())
			    ob.addAssociatedReductionBlock(this);
		    }
		}
	    }

	    Vector inputFiles = myFile.getInputFileNames();

	    if (inputFiles != null && !inputFiles.isEmpty()) {
		Enumeration en = inputFiles.elements();
		while (en.hasMoreElements()) {
		    fileName = (String) en.nextElement();
		    ob = dataModel.getObComponentByArcname(fileName);
		    if (ob != null) {
			ob.addAssociatedReductionBlock(this);
		    }
		}
	    }

            inputFiles = myFile.getMasterCalibFileNames();

	    if (inputFiles != null && !inputFiles.isEmpty()) {
		Enumeration en = inputFiles.elements();
		while (en.hasMoreElements()) {
		    fileName = (String) en.nextElement();
		    ob = dataModel.getObComponentByName(fileName);
		    if (ob != null) {
			ob.addAssociatedReductionBlock(this);
		    }
		}
	    }
	}
    }

    /**
     * Undoes the product, input file and master calibration associations made in
     * insertInDataModel. Names not found in the model are skipped.
     */
    private void removeFileAssociations() {
        DFSDataModel dataModel = DFSDataModel.getDataModel();
        Vector obComps = dataModel.getObComponentByBaseName(myFile.getProductBaseName(),
							myFile.getProductDirectory()
						       );
	if ( obComps != null && !obComps.isEmpty()) {
	    Enumeration en = obComps.elements();
	    OBComponent ob;
	    while (en.hasMoreElements()) {
		ob = (OBComponent) en.nextElement();
		if ((ob != null) && ob.isPipeProduct() ){
		    ob.removeAssociatedReductionBlock(this);
		}
	    }
	}
	
	Vector inputFiles = myFile.getInputFileNames();

	if (inputFiles != null && !inputFiles.isEmpty()) {
	    Enumeration en = inputFiles.elements();
	    OBComponent ob;
	    String arcFile;
	    while (en.hasMoreElements()) {
		arcFile = (String) en.nextElement();
	        // Looked up by archive name, as insertInDataModel associated them.
	        ob = dataModel.getObComponentByArcname(arcFile);
	        if (ob != null) {
		    ob.removeAssociatedReductionBlock(this);
		}
	    }
	}

	inputFiles = myFile.getMasterCalibFileNames();

	if (inputFiles != null && !inputFiles.isEmpty()) {
	    Enumeration en = inputFiles.elements();
	    OBComponent ob;
	    String arcFile;
	    while (en.hasMoreElements()) {
		arcFile = (String) en.nextElement();
		ob = dataModel.getObComponentByName(arcFile);
		if (ob != null) {
		    ob.removeAssociatedReductionBlock(this);
		}
	    }
	}
    }

    /** Get the product Filenames from the associated extension list.
     */
    public Vector getProductFileNames() {
	// Holds ids of pipeline products sharing the product base name and directory; it is returned
	// empty, never null, when there are none.
	DFSDataModel dataModel = DFSDataModel.getDataModel();
	Vector prods = new Vector();

	Vector obComps = dataModel.getObComponentByBaseName(
	    myFile.getProductBaseName(),
            myFile.getProductDirectory()
        );

	if (obComps != null) {
	    Enumeration en = obComps.elements();
	    OBComponent ob;
	    while (en.hasMoreElements()) {
		ob = (OBComponent) en.nextElement();
		if (ob != null && ob.isPipeProduct())
		    prods.addElement(ob.getId());
	    }
	}
	return prods;
    }

    /** Get the input files from the associated extension list.
     *  @return The associated input files, if any. Otherwise an
     *		empty list is returned.
     */
    public Vector getInputFileNames() {
	return myFile.getInputFileNames();
    }

    /** Get the master calibration files from the associated extension list.
     *  @return The associated calibration files, if any. Otherwise an
     *		empty list is returned.
     */
    public Vector getMasterCalibFileNames() {
        return myFile.getMasterCalibFileNames();
    }

    public int getStatus() {return myFile.getStatus();}

    /**
     * Does nothing when the source is unchanged, so repeated inserts never register this listener
     * twice. Passing null only unregisters.
     */
    private void registerToNotifier(DataModelChangeNotifier newEventSource) {
	if (eventSource != newEventSource) {
	    if (eventSource != null) {
		eventSource.removeDataModelChangeListener(this);
	    }
	    if (newEventSource != null) {
		newEventSource.addDataModelChangeListener(this);
	    }
	    eventSource = newEventSource;
	}
    }

    public int update() {
	if (myFile.dataRefreshRequired()) {
	    // Remove the current placement before re-reading, since new data can change the product
	    // names and file lists that decided it.
	    if (getStatus() == 3) {
		removeFromDataModel();
	    }
	    myFile.readData();
	    insertInDataModel();
	}
	return getStatus();
    }

    public DFSFile getSourceFile() {return myFile;}

    /**
     * Only added or deleted files and added observations trigger a new insert attempt; all other
     * events are ignored.
     */
    public void dataModelChanged(DataModelEvent e) {
	int modelEvent = e.getEvent();
	if (
	    	(modelEvent == DataModelEvent.FILE_ADDED)
		||
		(modelEvent == DataModelEvent.FILE_DELETED)
		||
		(modelEvent == DataModelEvent.OBSERVATION_ADDED)
	) {
	    if (PropertyDB.getInstance().isDebug(PropertyDB.debugEvent))
	        System.out.println(getId()+" received dataModelChangeEvent.");
	    insertInDataModel();
	}
    }

    public JComponent getDisplayComponent() {
	JComponent dispComp = null;

	// The display is built from getData, and freeData is called right after so the contents are
	// not held between selections.
	if (myFile.readFile() != 1) {

            dispComp = new DFSTextFileDisplay(toString(), myFile.getData());
            myFile.freeData();
	}
	else {
	    // The file is gone: refresh the data model in the background
	    if (! DFSDataModel.getDataModel().isUpdating()) {
		(new Thread(new Runnable() {
		    public void run() {
			DFSDataModel.getDataModel().update();
		    }
		})).start();
	    }
	    dispComp = new JLabel("The file has been slyly removed"
                                  + " from the filesystem", JLabel.CENTER);
        }

        return dispComp;
    }

    public JComponent getTreeCellComponent() {
 	JLabel label = dataLabel;
	label.setText(new String(toString()));
	label.setForeground(Color.gray);
	label.setFont(getLabelFont());
	return label;
    }

    public String getId() {return myFile.getAddress();}

    public void cleanup() {
	super.cleanup();
	/* Ensure the eventSource link in the OB component is broken,
	 * even when it has not been added to the data model for some 
         * reason. 
         */
        registerToNotifier(null);
        // Associations are removed after unregistering, so no model event can add them back during
        // cleanup.
        removeFileAssociations();
    }
}
