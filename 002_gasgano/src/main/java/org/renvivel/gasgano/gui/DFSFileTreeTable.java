/*
 * A file-browser tree-table over DFSFileTreeTableModel, with discontiguous multi-selection, the
 * DFS cell renderer and drag and drop of file lists. Dragging out exports the files of the
 * selected OBComponent leaves, and files dropped in are passed to the registered import listeners.
 * The selection helpers read the tree's selection paths and turn them into file paths, components,
 * one shared directory or one shared instrument. Column widths are written to GasProp when the
 * user resizes a column (once registerColumnListener has run), and setColumnWidths reads them
 * back.
 */
package org.renvivel.gasgano.gui;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.dfs.datatransfer.FileListEvent;
import org.renvivel.dfs.datatransfer.FileListImportListener;
import org.renvivel.dfs.datatransfer.FileListTransferHandler;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.GasProp;

/**
 * This class is the file browser tree. Implementation is based on a Treetable.
 * i.e. a table added to the left edge of a tree.
 */

public class DFSFileTreeTable extends JTreeTable implements PropertyChangeListener {
	
  /**
   * A single Vector is reused by getSelectedFiles and getSelectedOBComponents. Each call clears
   * it, so a result from either is overwritten by the next call of either.
   */
  private Vector selectionVector = new Vector();
  /**
   * Kept free of duplicates by addFileListImportListener.
   */
  private List importListeners=new ArrayList();
  private String selectedDir=null;
  
	public DFSFileTreeTable(DFSFileTreeTableModel treeTableModel) {
		super(treeTableModel);

		// Allow multiple, non-contiguous selections
		getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		getTree().setCellRenderer(new DFSFileTreeCellRenderer());
		setIntercellSpacing(new Dimension(5,1));

		setupDataTransfer();
	}
	
	/*
	 * Setup the appropriate transfer handler to enable drag & drop
	 * between this tree-table and other compatible components.
	 */
	private void setupDataTransfer(){
		setDragEnabled(true);
		FileListTransferHandler h = new FileListTransferHandler(false, true){
			// Exports the selected leaves' paths as File objects, giving null rather than an empty
			// list when none is selected.
			protected List exportFileList(JComponent c) {
				Iterator iter = getSelectedFiles().iterator();
                List files = new ArrayList();
                while(iter.hasNext()){
					String file = (String)iter.next();
                    files.add(new File(file));
				}
				if (files.isEmpty())
					files = null;
				return files;
			}

			// Dropped files are not handled here; they go to every import listener.
			protected void importFileList(JComponent c, List files) {
				fireFileListImportEvent(new FileListEvent(files));
			}  
		};
		setTransferHandler( h );
	}
	
	/**
	 * Add the object fl to the listeners for the "filelist import" event.
	 */
	public void addFileListImportListener(FileListImportListener fl){
		// Removing first means a listener added twice is still notified only once.
		removeFileListImportListener(fl);
		importListeners.add(fl);
	}
	
	/**
	 * Remove the object fl from the listeners for the "filelist import" event.
	 */
	public void removeFileListImportListener(FileListImportListener fl){
		importListeners.remove(fl);
	}
	
	/**
	 * Listeners are called in the order they were added, on the caller's thread.
	 */
	private void fireFileListImportEvent(FileListEvent e){
		Iterator iter = importListeners.iterator();
		while (iter.hasNext()){
			FileListImportListener fl = (FileListImportListener)iter.next();
			fl.importFileListEvent(e);
		}						
	}

  
    public void propertyChange(PropertyChangeEvent evt) {
      
      // Only width changes count. The "File" tree column's width is not stored, and other columns
      // are saved under their header name.
      if (evt.getPropertyName().equals("width")) {
        int columnWidth = ((Integer)evt.getNewValue()).intValue();
        String columnName = (String)((TableColumn)evt.getSource()).getHeaderValue();
        if (!columnName.equals("File"))
          GasProp.columnSizeChanged(0, columnName, columnWidth);
      }
    }

  /**
   * Covers only the columns present at call time; columns added later get no listener.
   */
  public void registerColumnListener() {
    TableColumn column = null;
    
    Enumeration colEnum = getColumnModel().getColumns();
    while (colEnum.hasMoreElements()) {
      column = (TableColumn) colEnum.nextElement();
      column.addPropertyChangeListener(this);
    }
  }


  /**
   * Column 0's minimum width is 370 when SHORT_FILENAME is "true" and 450 otherwise. Each other
   * column finds its header in fsDisplayColumns and takes the size at the same index. If "DATE" is
   * at index 2 and sizes[2] is "120", the preferred width becomes 120.
   */
  public void setColumnWidths() {
    DefaultTableColumnModel colModel = (DefaultTableColumnModel) getColumnModel();
    TableColumn column = null;
    
    column = colModel.getColumn(0);
    if (GasProp.getProperties().getProperty("SHORT_FILENAME").toString().equals("true"))
      column.setMinWidth(370);
    else 
      column.setMinWidth(450);
      
    Vector columns = GasProp.getProperties().fsDisplayColumns;
    Vector sizes = GasProp.getProperties().fsDisplayColumnsSize;

    
    int iText = -1;
    int columnWidth = 0;
    Enumeration colEnum = getColumnModel().getColumns();
    while (colEnum.hasMoreElements()) {
      column = (TableColumn) colEnum.nextElement();
      iText = columns.indexOf((String)column.getHeaderValue());
      if ((iText != -1) && (iText < sizes.size())) {
        columnWidth = 0;
        // Sizes may be stored as String or Integer. An unparsable string, or a value of 0, leaves
        // the column's width as it was.
        if  (sizes.elementAt(iText) instanceof String) {
          try {
            columnWidth = Integer.parseInt((String)sizes.elementAt(iText));
          } catch (NumberFormatException e) {
          }
        } else if  (sizes.elementAt(iText) instanceof Integer) {
          columnWidth = ((Integer)sizes.elementAt(iText)).intValue();
        }
        if (columnWidth != 0) column.setPreferredWidth(columnWidth);
      }
    }
  } 
  /**
   * Returns a vector containing the files of the selected OBComponents.
  */  
  public Vector getSelectedFiles() {
	Vector retval=selectionVector;
	retval.removeAllElements();
    Object node = null;
    TreePath paths[] = getTree().getSelectionPaths();
    
    if (paths != null) {
      for (int i=0; i<paths.length; i++) {
        node = paths[i].getLastPathComponent();
        if ((node instanceof OBComponent)) {
			retval.addElement(((OBComponent)node).getSourceFile().getPathString());
        }
      }
    }
    return retval;
  }

  
  /**
   * Returns the directory if the "pure" selection is a collection of Containers in one and the same directory.
   * Returns null otherwise
   * 
  */  
  public String getSelectedDir(){
    String retval=null;
    Object node = null;
    TreePath paths[] = getTree().getSelectionPaths();
    
    if (paths != null) {
      DFSFileTreeTableModel dftm=(DFSFileTreeTableModel)tree.getModel();
      for (int i=0; i<paths.length; i++) {
        node = paths[i].getLastPathComponent();
        if (!(dftm.isLeaf(node))) {
          String fileDir=dftm.getDirectory(node);
          if (retval==null){
            retval=fileDir;
          }else{
            if (!retval.equals(fileDir)) return null;
          }
        }
      }
    }
    return retval;	 	
  }

  
/**
 * Returns a vector containing the selected OBComponents.
*/  
public Vector getSelectedOBComponents() {
	Vector retval=selectionVector;
	retval.removeAllElements();
    Object node = null;
    TreePath paths[] = getTree().getSelectionPaths();
    
    if (paths != null) {
      for (int i=0; i<paths.length; i++) {
        node = paths[i].getLastPathComponent();
        if ((node instanceof OBComponent)) {
          retval.addElement(node);
        }
      }
    }
    return retval;
  }

/**
 * Only KeywordContainerOBComponent nodes are checked, and the first one's instrument is the
 * candidate. A later non-null instrument that differs gives null, while later nulls are ignored:
 * A, A, null gives A, and A, B gives null. Calling this also clears the shared selection vector.
 */
public String getSelectedInstrument() {
    Vector v=getSelectedOBComponents();
    int retvalCount=0;
    String retval=null;
    KeywordContainerOBComponent kwCont=null;
    for (int i=0;i<v.size();i++) {
        if(v.elementAt(i) instanceof KeywordContainerOBComponent) {
            kwCont=(KeywordContainerOBComponent)v.elementAt(i);
            if (retvalCount==0) {
                retval=kwCont.getInstrument();
                retvalCount++;
            } else {
                retvalCount++;
                if ((kwCont.getInstrument()!=null)&&(!(kwCont.getInstrument().equals(retval)))) return null;
                
            }
        }
    }
    return retval;
}

}
