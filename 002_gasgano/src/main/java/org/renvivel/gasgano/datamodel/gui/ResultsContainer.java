package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.tools.SortedHashtable;

/** Tree node holding frames (ResultsComponents) and labels (nested
 *  ResultsContainers).
 */
public class ResultsContainer  {
    private ResultsContainer father = null;
    private int filesCount          = 0;
    private String desc             = null;
    
    private SortedHashtable frames = null;
    private SortedHashtable labels = null;
    /**
     * 'l' marks a label and 'r' a reference container drawn in red; the default 'a' is neither.
     */
    private char containerType = 'a';
    
    /** Class Constructor */
    public ResultsContainer() {
        // desc stays null until setDescription is called, and toString returns it unchanged.
        frames = new SortedHashtable();
        labels = new SortedHashtable();
        
    }

    /** Class Constructor */
    public ResultsContainer(char type, String desc) {
        frames = new SortedHashtable();
        labels = new SortedHashtable();
        
        setDescription(desc);
        containerType = type;
    }
    
    /** sets the father container for this container */
    public void setFather(ResultsContainer father) {
        this.father = father;
    }
    
    /** gets the father container for this container */
    public ResultsContainer getFather() {
        return father;
    }
    
    /** gets the number of labels of this container */
    public int getLabelsCount() {
        return labels.size();
    }
    
    /** gets the label number i of this container */
    public ResultsContainer getLabelAt(int i) {
        return (ResultsContainer) labels.elementAt(i);
    }
    
    /** Get the position of a label in the labelsSet.
     */
    public int getIndexOfLabel(ResultsContainer label) {
        return labels.indexOf(label);
    }
    
    /** gets the SortedHashtable of labels associated with this container */
    public SortedHashtable getLabelsSet() {
        return labels;
    }
    
    /** finds a label based on its name */
    public ResultsContainer findLabel(String reductionBlock) {
        return findLabel(labels, reductionBlock);
    }
    
    /** finds a label within the specified SortedHashtable */
    public ResultsContainer findLabel(
        SortedHashtable labels, String reductionBlock
    ) {
        return (ResultsContainer) labels.get(reductionBlock);
    }
    
    /** Add a label to the label set, if it is not already there.
     *  @param reductionBlock The basename of the label to be found/added.
     *	@return The label container to be added as a child to this node.
     *	If the label was not found, a new one is created, and returned
     *	(once it has been added to the label set).
     */
    public ResultsContainer addLabel(String reductionBlock) {
        return addLabel(labels, reductionBlock);
    }
    
    private ResultsContainer addLabel(SortedHashtable labels, String reductionBlock) {
        
        // Tabs become spaces and the name is trimmed, so " b1\t" and "b1" resolve to the same
        // label. An existing label is returned instead of being replaced.
        String tmpBuf = reductionBlock.replace('\t',' ').trim();
        ResultsContainer son = findLabel(labels, tmpBuf);
        
        if (son == null) {
            son = new ResultsContainer('l', tmpBuf);
            labels.put(tmpBuf, son);
            son.setFather(this);
        }
        
        return son;
    }
    
    /** removes the given label from this container
     *
     *  @param label the label to be removed
     *
     */
    public void removeLabel(ResultsContainer label) {
        label.setFather(null);
        // Labels are keyed by their name (see addLabel), not by getId.
        labels.remove(label.toString());
    }
    
    
    
    /** gets the number of frames directly associated with this container
     *
     */
    public int getFramesCount() {
        return frames.size();
    }
    
    /** gets frame number i
     *
     *  @param i the number of the frame
     *
     */
    public ResultsComponent getFrameAt(int i) {
        return (ResultsComponent) frames.elementAt(i);
    }
    
    /** Get the position of a frame in the frames SortedHashtable.
     */
    public int getIndexOfFrame(ResultsComponent frame) {
        return frames.indexOf(frame);
    }
    
    /** gets the SortedHashtable of frames
     *
     */
    public SortedHashtable getFramesSet() {
        return frames;
    }
    
    /** finds a frame of this container given its name
     *
     *  @param file the name of the frame
     *
     */
    public ResultsComponent findFrame(String file) {
        return findFrame(frames, file);
    }
    
    public ResultsComponent findFrame(
        SortedHashtable frames, String file
    ) {
        return (ResultsComponent) frames.get(file);
    }
    
    /** Add the frame to the frames SortedHashtable
     *
     */
    public void addFrame(String file) {
        addFrame(frames, file);
    }
    
    private void addFrame(SortedHashtable frames, String file) {
        // Uses the same normalisation as addLabel, and an existing frame with that name is kept.
        // findFrame and removeFrame use the name exactly as given, so callers must pass the
        // normalised form.
        String tmpBuf = file.replace('\t',' ').trim();
        
        /* Only add it if not already there */
        if (findFrame(frames, tmpBuf) == null) {
            ResultsComponent son = new ResultsComponent(tmpBuf);
            frames.put(tmpBuf, son);
            son.setFather(this);
        }
    }
    
    /** removes the frame with the given unique key from this container
     *
     * @param file The name of the frame to remove.
     *
     */
    public void removeFrame(String file) {
        frames.remove(file);
    }
    
    
    
    /** returns true if this is a reference container
     */
    public boolean isReference() {
        if (containerType == 'r')
            return true;
        return false;
    }
    
    /** returns true if this container is a label
     */
    public boolean isLabel() {
        if (containerType == 'l')
            return true;
        return false;
    }
    
    public void setDescription(String desc){
        this.desc = desc;
    }
    
    /** Get the description of this node.
     */
    public String toString() {
        return desc;
    }
    
    /**
     * toString is overridden to return the description, so this returns Object.toString (class
     * name and hash code). It identifies the instance, not its name.
     */
    public String getId() {
        return super.toString();
    }
    
    /** gets all direct descendants (frames and labels) keyed by name
     *
     */
    public SortedHashtable getDescendants() {
        Object f;
        Object id;
        // Frames are copied first and labels second, so a label with the same name as a frame
        // replaces that frame in the result. The table is new, but its values are the same
        // objects.
        SortedHashtable ret = new SortedHashtable();
        
        for (Enumeration e = frames.keys(); e.hasMoreElements(); ) {
            id = e.nextElement();
            f = frames.get(id);
            ret.put(id, f);
        }
        
        for (Enumeration e = labels.keys(); e.hasMoreElements(); ) {
            id = e.nextElement();
            f = labels.get(id);
            ret.put(id, f);
        }
        return ret;
    }

    /** Get the pseudo-JLabel to be used to represent this node in the tree.
     */
    public JComponent getTreeCellComponent() {
	// A new label is created per call, so nodes never share text or colour. Reference containers
	// are drawn red and all others black.
	JLabel lab = new JLabel();
	lab.setIcon(GUIUtils.defaultLabel.getIcon());
        lab.setText(new String(toString()));
        if (isReference())
            lab.setForeground(Color.red);
        else
            lab.setForeground(Color.black);

        return lab;
    }
}
