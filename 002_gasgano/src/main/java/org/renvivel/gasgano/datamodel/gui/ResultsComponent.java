package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.gui.GUIUtils;

/** Represent a single file in a baseline subset. This really wraps
 *  the OBComponent corresponding to it, but provides the simpler interface
 */
public class ResultsComponent {
    private DBOBComponent dbComp = null;
    private KeywordContainerOBComponent fileComp = null;
    private String id = null;
    private Object father = null;
    
    /**
     * The resource path is absolute, so it is resolved from the classpath root. The label is
     * shared by all instances, and its text and colour are overwritten on every call.
     */
    private static JLabel rawLabel = new JLabel(
        new ImageIcon(ResultsComponent.class.getResource("/org/renvivel/gasgano/gui/icons/rawfits.gif")),
        JLabel.CENTER
                                                );
    
    /** instantiates a new label with the given filename as a display string
     *
     *  @param filename The file name of the new label.
     *
     */
    
    public ResultsComponent(String filename) {
        id = filename;
        
        // The component is looked up by the frame name plus ".fits", for example "abc" becomes
        // "abc.fits". fileComp stays null when no such file exists in the model.
        fileComp = (KeywordContainerOBComponent) DFSDataModel.getDataModel().getObComponentByFilesystemBaseName(filename + ".fits");
        
        if (fileComp == null) {
            // No input file available.
            }
        }
    
     /** sets the father container for this component */
    public void setFather(Object father) {
        this.father = father;
    }
    
    /** gets the father container for this component */
    public Object getFather() {
        return this.father;
    }
    
    /** gets the label string for this component */
    public String toString() {
        return id;
    }
    
     /** gets the unique key identifing a file in the Sof*/
    public String getId() {
        return toString();
    }
    
    
    /** Get the pseudo-JLabel to be used to represent this node in the tree.
     *  There is actually just one different JLabel for each type of
     *  TreeInterface.
     *
     *  @return A pseudo-JLabel, representing this node in the tree.
     */
    public JComponent getTreeCellComponent() {
        JLabel label         = rawLabel;
        Color   nodeColor    = GUIUtils.dataBaseColor;
        
        if (
            (getFather() != null) && (getFather() instanceof ResultsContainer) &&
            (((ResultsContainer)getFather()).isLabel())
            ) {
            // Frames whose father is a label container are drawn orange instead of the database
            // colour.
            nodeColor = new Color(1f, .5f, .1f);
        }
        
        label.setText(new String(toString()));
        label.setForeground(nodeColor);
        
        return label;
    }
    
    /** Get the properties display table, if available for this data frame */
    public String[] getDisplayData() {
        // Without a file component, three "Not Found" entries are returned.
        if (fileComp != null)
            return fileComp.getDisplayData();
        else
            return new String[] { "Not Found", "Not Found","Not Found"};
    }

    /** Get the component (if any) to be displayed when selecting this node.
     *
     *  @return A JComponent to be displayed when the node is selected
     *	(otherwise null is returned).
     */
    public JComponent getDisplayComponent() {
	FitsFileDisplay fd = null;

	// Returns null when no file component was found. The cast requires the component's source file
	// to be a FitsFile.
	if (fileComp != null) {
	    String desc = null;

	    desc = toString() + " " + fileComp.getClassification();
	    // The data model keeps no headers in memory: read this one for the display.
	    FitsFile file = (FitsFile)fileComp.getSourceFile();
	    file.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions());
	    file.addMetaKeywords();
            fd = new FitsFileDisplay(desc,
                                     new FitsTableModel(file
                                                       ));
	    file.freeHeaderMemory();

        }
        return fd;
    }
}
