package org.renvivel.gasgano.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileListPane extends JTabbedPane implements ListSelectionListener
{
    
    //<<instance variables>>
    private Vector selectionListeners     = null;
    private Vector fileLists              = null;
    private boolean clearSelection        = false;
    /**
     * There is one set per list, indexed like fileLists. The renderer bolds elements found in its
     * list's set, so at most four lists can be rendered.
     */
    private Vector[] chosenFew            = null;   // Vector of lists of active elements
    
    //<<constructors>>
    public FileListPane()
    {
        super();
        
        
        selectionListeners = new Vector();
        fileLists = new Vector();
        chosenFew = new Vector[4];
        for (int i = 0; i < 4; i++)
        {
            chosenFew[i] = new Vector();
        }
        
    }
    
    // add tabbed list
    public void addList(FileListModel model)
    {
        JList fList = new JList(model);
        
        // Add listener so that only one list has a selection
        fList.addListSelectionListener(this);
        
        // change the cell renderer so that the chosenFew files appear in bold
        fList.setCellRenderer(new MyCellRenderer(fList.getSelectionBackground()));
        
        // Add the list to the lists
        fileLists.addElement(fList);
        
        // Add the list as a new tab
        this.add(new JScrollPane(fList), model.getLabel());
    }
    
    // remove tabbed list
    public void removeList(FileListModel model)
    {
        // The loop walks backwards so that removals do not shift indices not yet visited. It
        // relies on tab i holding list i, which is true while tabs are added only through addList.
        for (int i = fileLists.size()-1; i>=0; i--)
        {
            if (((JList)fileLists.elementAt(i)).getModel() == model)
            {
                fileLists.removeElementAt(i);
                this.removeTabAt(i);
            }
        }
    }
    
    // Empty all data from the model
    public void emptyLists()
    {
        Enumeration e = fileLists.elements();
        while (e.hasMoreElements())
        {
            FileListModel model = (FileListModel)((JList)e.nextElement()).getModel();
            model.emptyList();
        }
    }
    
    // get model
    public FileListModel getListModel(int index)
    {
        return (FileListModel)((JList)fileLists.elementAt(index)).getModel();
    }
    
    // set model
    public void setListModel(FileListModel model, int index)
    {
        ((JList)fileLists.elementAt(index)).setModel(model);
    }
    
    // return the lists
    public Vector getLists()
    {
        return fileLists;
    }
    
    /**
     * Only one list has a selection at a time
     * This listener ensures that when one list has a selection all others are
     * deselected
     */
    public void valueChanged(ListSelectionEvent event)
    {
        if (clearSelection)
        {
            return;
        }
        boolean causeValueChange = false;
        Object source = event.getSource();
        Enumeration e = fileLists.elements();
        // Clearing the other lists fires valueChanged back into this listener. The flag makes
        // those nested calls return at once, so only the original event is handled and forwarded.
        clearSelection = true;
        while (e.hasMoreElements())
        {
            JList temp = (JList)e.nextElement();
            if (source != temp)
            {
                temp.clearSelection();
            }
            else
            {
                // A list that shows only its empty message is not forwarded, so listeners see
                // selections of real files only.
                causeValueChange = !((FileListModel)(temp.getModel())).isEmpty();
            }
        }
        clearSelection = false;
        
        // Generate value changed events based on the source selection
        if (causeValueChange)
        {
            e = selectionListeners.elements();
            while (e.hasMoreElements())
            {
                ((ListSelectionListener)e.nextElement()).valueChanged(event);
            }
        }
    }
    
    public void addListSelectionListener(ListSelectionListener l)
    {
        if (!selectionListeners.contains(l))
        {
            selectionListeners.addElement(l);
        }
    }
    
    public void removeListSelectionListener(ListSelectionListener l)
    {
        selectionListeners.removeElement(l);
    }
    
    public void setActiveElements(Vector[] active)
    {
        // active must have at least four entries. The Vectors are stored, not copied, and no
        // repaint is requested here.
        for (int i = 0; i < 4; i++)
        {
            chosenFew[i] = active[i];
        }
    }
    
    private class MyCellRenderer extends JTextField implements ListCellRenderer
    {
        // Members
        Font font = null;
        Color backColor = null;
        
        // Constructors
        public MyCellRenderer(Color bColor)
        {
            this.setBorder(new EmptyBorder(0, 0, 0, 0));
            backColor = bColor;
        }
        
        // Methods
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            String strValue = value.toString();
            
            // Set default
            font = this.getFont();
            // The font is reset on every call because this one component renders every cell.
            setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
            setBackground(Color.white);
            
            // Determine boldness
            if (chosenFew[fileLists.indexOf(list)].contains(value))
            {
                setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
            }
            
            // Determine Color
            if (isSelected)
            {
                setBackground(backColor);
            }
            
            // Set Text
            setText(strValue);
            
            return this;
        }
    }
}
