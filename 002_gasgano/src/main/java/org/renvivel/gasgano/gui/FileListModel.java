package org.renvivel.gasgano.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.renvivel.gasgano.datamodel.filesystem.DFSFile;

/**
 *  Class to represent a model for a set of file names.  The model is
 *  intended to be used by classes like <CODE>JList</CODE> and
 *  <CODE>JComboBox</CODE>.
 */

public class FileListModel extends AbstractListModel
{
    //<<instance variables>>
    private Vector        files      = null;
    /**
     * This message is shown as the single element whenever the list is null or empty.
     */
    private String        emptyTitle = "No files under this catagory";
    private String        label      = "Files";
    
    //<<constructors>>
    /** Constructor from an enumeration list */
    public FileListModel(Enumeration set)
    {
        files = new Vector();
        while (set != null && set.hasMoreElements())
        {
            DFSFile dfsFile = (DFSFile)set.nextElement();
            files.addElement(dfsFile);
        }
    }
    
    /** Construct from a vector of files, a tab label and a message shown when empty */
    public FileListModel(Vector list, String tagLabel, String emptyMessage)
    {
        // The Vector is kept, not copied, so later changes made to it by the caller appear in the
        // model without any change event.
        files = list;
        if (emptyMessage != null) emptyTitle = emptyMessage;
        if (tagLabel != null) label = tagLabel;
    }
    
    
    //<<public methods>>
    /** Get the label for this model */
    public String getLabel()
    {
        return label;
    }
    
    /** Get the size of the model */
    public int getSize()
    {
        // If there are no files the empty message is the single element
        return (files == null || files.size() == 0)?1:files.size();
    }
    
    public boolean isEmpty()
    {
        return (files == null || files.size() == 0);
    }
    
    /** Empty the list model */
    public void emptyList()
    {
        int n = 0;
        if (!this.isEmpty())
        {
            n = files.size();
            // The Vector is dropped rather than cleared, which leaves the caller's list untouched.
            // Afterwards getSize reports 1, for the empty message: it takes the place of the first
            // file, and the others are removed. An empty list stays as it is, with no event.
            files = null;
            this.fireContentsChanged(this, 0, 0);
            if (n > 1)
                this.fireIntervalRemoved(this, 1, n - 1);
        }
    }
    
    /**
     * Get the empty message
     */
    public String getEmptyMessage()
    {
        return emptyTitle;
    }
    
    /** get Element at index */
    public Object getElementAt(int index)
    {
        // In the empty state every index yields the empty message. Otherwise index must lie within
        // the list.
        return (files == null || files.size() == 0)?emptyTitle:files.elementAt(index);
    }
}
