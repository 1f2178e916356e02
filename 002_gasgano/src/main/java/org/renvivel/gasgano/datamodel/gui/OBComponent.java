package org.renvivel.gasgano.datamodel.gui;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;

import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * A file of the data model as a node of the file tree. A component tells its
 * listeners (the components that are filed after it) when it leaves the data model.
 */
public abstract class OBComponent extends DataModelChangeNotifier {

    /** Program, observation and telescope under which the component was last filed. */
    protected String storeProgram = null;
    protected String storeObservation = null;
    protected String storeTelescope = null;

    /** Flag indicating whether or not the component is produced by a pipeline */
    private boolean isPipeProduct = false;

    /** The reduction blocks that name this file */
    private Vector associatedReductionBlocks = new Vector();

    /** Factory used for the descriptions */
    private static FileDescription descFactory = null;

    /** The label Font used when displayed on the GUI, shared by all components */
    private static Font labelFont = null;

    public OBComponent() {
    }

    /** @return the id of the component, the path of its file. */
    public abstract String getId();

    /** @return the read status of the file: 3 in the model, 4 filtered, 1 or 2 not readable. */
    public abstract int getStatus();

    public abstract DFSFile getSourceFile();

    /** @return the widget that draws this component in the tree. */
    public abstract JComponent getTreeCellComponent();

    /** @return the widget that shows the details of this component. */
    public abstract JComponent getDisplayComponent();

    /**
     * Reads the file again if it changed on disk and files the component again.
     * @return the status of the component.
     */
    public abstract int update();

    /**
     * Takes the component out of the data model and tells its listeners. The stored
     * program, observation and telescope are cleared, so the next insertion files it anew.
     * Calling it on a component that is not in the model only clears them.
     */
    public void removeFromDataModel() {
        storeProgram = null;
        storeObservation = null;
        storeTelescope = null;
        if (DFSDataModel.getDataModel().removeObComponent(this)) {
            fireDataModelChangeEvent(new DataModelEvent(DataModelEvent.FILE_DELETED, this));
        }
    }

    /**
     * Releases the component when its file leaves the data model.
     */
    public void cleanup() {
        associatedReductionBlocks.removeAllElements();
    }

    public boolean isPipeProduct() {
        return isPipeProduct;
    }

    public void setPipeProduct(boolean isPipeProduct) {
        this.isPipeProduct = isPipeProduct;
    }

    public void addAssociatedReductionBlock(OBComponent rb) {
        if (!associatedReductionBlocks.contains(rb)) {
            associatedReductionBlocks.addElement(rb);
        }
    }

    public void removeAssociatedReductionBlock(OBComponent rb) {
        associatedReductionBlocks.removeElement(rb);
    }

    public static void setDefaultFileDescription(FileDescription descFactoryIn) {
        descFactory = descFactoryIn;
    }

    public static FileDescription getDefaultFileDescription() {
        return descFactory;
    }

    /**
     * The font of the tree labels, from COMPONENT_FONT ("name:size").
     */
    public Font getLabelFont() {
        if (labelFont == null) {
            String fontList = PropertyDB.getInstance().getProperty("COMPONENT_FONT");
            int colon = fontList.indexOf(":", 0);
            labelFont = new Font(fontList.substring(0, colon), Font.PLAIN,
                                 Integer.parseInt(fontList.substring(colon + 1)));
        }
        return labelFont;
    }

    /**
     * The tree label: the file name when SHORT_FILENAME is "true", else the path.
     */
    public String toString() {
        if ("true".equals(PropertyDB.getInstance().getProperty("SHORT_FILENAME"))) {
            return getSourceFile().getFileName();
        }
        return getId();
    }
}
