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
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/** Represents the component of an OB in the data model.
 */
public class TFitsFileOBComponent extends KeywordContainerOBComponent
    implements DataModelChangeListener {

    private DataModelChangeNotifier eventSource = null;
    /**
     * Set once the file has supplied its own program and observation ids and been added under them.
     * From then on, model events no longer move it.
     */
    private boolean isSelfLocalizable = false;

    /**
     * One label is shared by every instance, and getTreeCellComponent overwrites its text, colour
     * and font on each call.
     */
    private static JLabel tfitsLabel = new JLabel(
	new ImageIcon(TFitsFileOBComponent.class.getResource(
	    "/org/renvivel/gasgano/gui/icons/tfits.gif")),
	JLabel.CENTER
    );

    public TFitsFileOBComponent(String filename) {
      super(filename);

      // Timing is only taken at debug level 5, and initTime and initNumber only count files with
      // status 3.
      long ct = 0;

      if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
          ct = System.currentTimeMillis();
      }
      if (getStatus() == 3) {
	  // The first two default keyword values become the program and observation keys. If either is
	  // null, addToDataModel places the file through a matching FITS component instead.
	  String programId   = defaultKeywordQuery[0].getValue();
	  String obsId       = defaultKeywordQuery[1].getValue();
	  String telescopeId = myFile.getTelescope();
	  addToDataModel(programId, obsId, telescopeId);
          if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
              initTime = initTime + (System.currentTimeMillis() - ct);
              initNumber++;
          }
      }
    }


    /** Add the OB components representing this file to the data model.
     */
    public void addToDataModel(String programId, String obsId, String telescopeId) {
	DFSDataModel dataModel = DFSDataModel.getDataModel();

        /* If the product of this Recipe was selected by some
         * DataModelChangeListeners to be hidden, we must not create the
         * corresponding OB Component.
         */
        if (! dataModel.passFilter(this)) {
            myFile.setStatus(4);
            return;
        }

	/* In case PROG/OB info comes from associated RedBlocks in some
	 * other FileOBComponent, just add this FileOBComponent to the 
         * data model.
         */
	if (programId == null || obsId == null)
	    insertInDataModel();
	else {
	    // With both values present the file places itself directly, and isSelfLocalizable stops
	    // later model events from moving it.
	    dataModel.addObComponent(
		programId,
		obsId,
		myFile.getPath().getParent(),
		telescopeId,
		this
	    );
	    isSelfLocalizable = true;
	}
        // Reached on every path past the filter, including the fallback insert. This lets
        // reduction blocks associate with this file as a pipeline product.
        setPipeProduct(true);
    }

    public JComponent getTreeCellComponent() {
 	JLabel label = tfitsLabel;
	Color nodeColor = Color.red;
	String iText = toString();

	label.setText(new String(iText));
	label.setForeground(nodeColor);
	label.setFont(getLabelFont());

	return label;
    }

    /** Get the arcfile name associated to the OB component.
     */
    public String getArcfile() {
	return new String("");
    }

    /** Classify the file in this OBComponent.
     */
    public void classify(){
        myFile.classify(DFSDataModel.getDataModel().getRuleTable());

	if (getDefaultFileDescription() != null)
	    getDefaultFileDescription().classificationChanged(this);
    }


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
	    if (! isSelfLocalizable) {
		// Events raised for this component itself are ignored, so its own addition does not
		// trigger another insert.
		if (e.getFile() != this)
		    insertInDataModel();
	    }
	}
    }

    private void insertInDataModel() {
        DFSDataModel dataModel = DFSDataModel.getDataModel();
	String newProg      = null;
	String newObs       = null;
	String newTelescope = null;
	DataModelChangeNotifier newEventSource = null;

        /* If the product of this Recipe was selected by some
         * DataModelChangeListeners to be hidden, we must not create the
         * corresponding OB Component.
         */
        if (! dataModel.passFilter(this)) {
            myFile.setStatus(4);
            return;
        }

        OBComponent obComp = getIdentifyingComponent();

	/* If the specific OB/PROG for this component is not found 
	 * (i.e.: the corresponding product has not been added to the
	 * data model  yet), the identifying component is set to be
	 * the data model itself.
	 */
	if (obComp == null) {
	    newEventSource = dataModel;

	    newProg = "Unknown Program";
	    newObs  = "Unknown Observation";
            newTelescope = "Unknown Telescope";
	}
	else {
	    newEventSource = obComp;

	    FrameInfo f = new FrameInfo();
	    dataModel.provideFrameInfo((KeywordContainerOBComponent)obComp, f);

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
		// The stored names are not cleared here, so the assignments below only fill them while
		// they are still null.
		removeFromDataModel();
	    }

	    /* Get what we need to add this OB component to the data model. */
	    if (getStatus() == 3) {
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
		storeProgram  = (storeProgram  != null) ? storeProgram     : newProg;
		storeObservation  = (storeObservation  != null) ? storeObservation      : newObs;
		storeTelescope = (storeTelescope != null) ? storeTelescope : newTelescope;

		registerToNotifier(newEventSource);
	    }
	}
    }

    /** Gets OBComponent associated to this TfitsFileOBComponent. If not
     *  found, returns null.
     */
    private OBComponent getIdentifyingComponent() {
	// Matches on the file's base name alone, without a directory. The first FitsFileOBComponent
	// found wins, and other matches are skipped.
	Vector obComps = DFSDataModel.getDataModel().getObComponentByBaseName(
	    myFile.getBaseName());

	OBComponent obComp = null;
	if (obComps != null && !obComps.isEmpty()) {
	     Enumeration en = obComps.elements();

	     while (obComp == null && en.hasMoreElements()) {
		 obComp = (OBComponent) en.nextElement();
		 if (obComp != null)
		     if (! (obComp instanceof FitsFileOBComponent))
			 obComp = null;
	     }
	}

	return obComp;
    }

    private void registerToNotifier(DataModelChangeNotifier newEventSource) {
	// Does nothing when the source is unchanged, so repeated inserts never register this listener
	// twice. Passing null only unregisters.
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

    public void cleanup() {
	super.cleanup();
	// Unregisters even when the file was added directly and never acquired an event source.
	registerToNotifier(null);
    }
}
