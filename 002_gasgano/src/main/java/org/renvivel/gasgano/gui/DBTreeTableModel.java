/*
 * Presents a DBDataModel as a tree-table. Under a root label node come either programs (grouping
 * level 0) or telescopes (level 2), then DBContainer nodes, down to DBOBComponent leaves. Column 0
 * holds the node itself, and the other columns hold a leaf's display strings, headed by the column
 * names taken from GasProp. Each data-model change relabels the root and fires a structure change
 * for the changed node's parent on the event thread, while tree expansion and collapse are passed
 * back to the data model so containers load their children. setTree must come before treeExpanded,
 * updateTree, expandAllTheNodes or addSingleProgram, which all use the tree.
 */
package org.renvivel.gasgano.gui;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.properties.GasProp;

public class DBTreeTableModel extends AbstractTreeTableModel implements DataModelChangeListener, TreeExpansionListener {

  private Vector                treeListeners    = null;
  
  /**
   * Source of programs, telescopes and containers, and the target of expand and collapse requests.
   */
  private DBDataModel           dm               = null;
  /**
   * The root is compared by identity (==) throughout, so only its label is ever changed, never the
   * object.
   */
  private RootNode              root             = new RootNode();
  /**
   * Extra column names: column c > 0 shows the name at index c-1. Read from GasProp at init and
   * again by toggleColumn.
   */
  private Vector                displayCols      = null;
  /**
   * The code branches only on 0 (programs under the root) and 2 (telescopes under the root).
   */
  private int                   groupDataByLevel = 0; 
  /**
   * Reused result buffer: every getAllTheLeaves call clears it and returns this same Vector.
   */
  protected Vector              allTheLeaves     = new Vector();
  private JTree                 theTree          = null;

  public DBTreeTableModel(DBDataModel model) {
    init(model);
  }
  
  /**
   * Registering as a listener here means dataModelChanged is called from now on. The root label is
   * built first because getRoot hands out this node.
   */
  private void init(DBDataModel dm) {
    this.dm = dm;
    treeListeners = new Vector();
    setRootLabel(null);
    
    this.dm.addDataModelChangeListener(this);
    displayCols = GasProp.getProperties().dbDisplayColumns;
    
  }
  /**
   * Sets the tree whose cursor and expansion state this model drives.
   */
  public void setTree(JTree theTree) {
    this.theTree = theTree;
  }

  public int getGroupDataByLevel() {
    return groupDataByLevel;
  }
  
  /**
   * Only a real change acts: the root is relabelled and the whole tree rebuilt through updateTree,
   * which needs the tree already set.
   */
  public void setGroupDataByLevel(int groupDataByLevel) {
    if (this.groupDataByLevel != groupDataByLevel) {
      this.groupDataByLevel = groupDataByLevel;
      setRootLabel(null);
    
      updateTree();
    }
    
  }
  
  /**
   * A null label builds a description from the filter and the grouping. At level 0, with 5
   * programs and no filter, it reads "Displaying 5 programs  Unfiltered.", with two spaces because
   * the empty grouping text is followed by " ".
   */
  public void setRootLabel(String label) {
    if (label == null) {
      String filteredBy = null;
      String groupedBy  = null;
      OBComponentFilter filter = dm.getFileFilter();
      
      if (filter != null) filteredBy = new String("Filter: " + filter.getDescription());
      else                filteredBy = new String("Unfiltered");

      if (groupDataByLevel == 0) groupedBy = new String("");
      if (groupDataByLevel == 2) groupedBy = new String(" grouped by telescope.");
  
      label  = new String("Displaying "+dm.getProgramCount()+" programs " +
                          groupedBy + " " +
                          filteredBy +
                          ".");
    }
    root.setLabel(label);
  }
  
  public String getRootLabel() {
    String retval = null;
    if (root != null)
      retval = root.getLabel();
    
    return retval;
  }
  
  /**
   * Root children come from the program list or the telescope set, depending on grouping.
   * Containers answer through elementAt, and any other node has no children and gives null.
   */
  public Object getChild(Object parent, int index) {
    Object retval = null;
  
    if (parent == root) {
      if (groupDataByLevel == 0) 
        retval = dm.getProgramAt(index);
      if (groupDataByLevel == 2) 
        retval = dm.getTelescopesSet().elementAt(index);
      
    }
    else if (parent instanceof DBContainer) {
      retval = ((DBContainer)parent).elementAt(index); 
    }
    else {
      retval = null;
    }
    
    return retval;
  }
    
  /**
   * A container's count is its virtualSize(), which must agree with what elementAt accepts in
   * getChild.
   */
  public int getChildCount(Object parent) {
    int retval = 0;
    
    if (parent == root) {
      if (groupDataByLevel == 0) 
        retval = dm.getProgramCount();
      if (groupDataByLevel == 2) 
        retval = dm.getTelescopesSet().size();
    }
    else if (parent instanceof DBContainer) {
      retval = ((DBContainer)parent).virtualSize();
    }
    else {
      retval = 0;
    }
    return retval;
  }
  
  /**
   * At level 0 the child is cast to DBContainer, so only container children of the root can be
   * looked up there. An unknown parent gives -1.
   */
  public int getIndexOfChild(Object parent, Object child) {
    int retval = -1;
    
    if (parent == root) {
      if (groupDataByLevel == 0) 
        retval = dm.getIndexOfProgram((DBContainer)child);
      if (groupDataByLevel == 2) 
        retval = dm.getTelescopesSet().indexOf(child);
    }
    else if (parent instanceof DBContainer) {
      retval = ((DBContainer) parent).indexOf(child);
    }
    else {
      retval = -1;
    }
    return retval;
  }
  
  
  /**
   * One tree column plus one per display column, so three names give four columns.
   */
  public int getColumnCount() {
    return displayCols.size()+1;
  }
  
  public String getColumnName(int column) {
    String retval = null;
    
    if (column == 0) retval = "File";
    else retval = (String)displayCols.elementAt(column-1);
    
    return retval;
  }

  /**
   * Column 0 returns the node for the tree column to draw. Column c > 0 returns
   * getDisplayData()[c-1] when the array has at least c entries, so column 2 with three strings
   * gives the second one. Containers, and shorter arrays, give null.
   */
  public Object getValueAt(Object node, int column) {
  
    Object retval = null;
    String tmp[]    = null;
    if (column > 0) {
      if (node instanceof DBOBComponent) {
        tmp = ((DBOBComponent)node).getDisplayData();
        if (tmp != null && tmp.length >= column) 
          retval = tmp[column-1];
      }
    }
    else {
       retval = node;
    }
    return retval;
  }

  /**
   * Only rereads the names; no structure event is fired here.
   */
  public void toggleColumn() {
    displayCols = GasProp.getProperties().dbDisplayColumns;
  }
  
  /**
   * Column 0 reports TreeTableModel as its class, and every other column reports String.
   */
  public Class getColumnClass(int column) {
  
    Class retval = null;
    
    if (column == 0) retval = TreeTableModel.class;
    else retval = String.class;
    
    return retval;
  }
  
  /**
   * Hands out the single RootNode whose identity the other methods test against.
   */
  public Object getRoot() {
    if (root == null) setRootLabel(null);
    return root;
  }

  /**
   * Containers count as non-leaves even when they are empty.
   */
  public boolean isLeaf(Object node) {
    
    boolean retval = false;
    
    if (node instanceof DBOBComponent) retval = true;
    return retval;
  }

  public void valueForPathChanged(TreePath path, Object newValue) {}

  /**
   * Relabels the root, then fires a structure change at the parent of the changed node so the tree
   * rereads that subtree. An event without a file is logged and ignored.
   */
  public void dataModelChanged(DataModelEvent evt) {
    
    setRootLabel(null);
    boolean verbose           = false;
    int level                 = 0;
    Object descendent         = null;
    Object[] path             = null;
    Object child              = evt.getFile();
    int event                 = evt.getEvent();


    if (child == null) {
      System.err.println("DataModelChange Event sent with no OBComponent/Program/Observatio");
      return;
    }
    // pathToParent drops the last element: [root, program, observation, file] becomes [root,
    // program, observation].
    path = getPathToRoot(child);
      
    Object[] pathToParent = new Object[path.length-1];
    for (int i=0; i<pathToParent.length; i++) {
      pathToParent[i] = path[i];
    }

    // Telescope events only matter at level 2 (grouped by telescope), directory events only at level 2
    if (((event == DataModelEvent.TELESCOPE_DELETED
        ||  event == DataModelEvent.TELESCOPE_ADDED)
        && (getGroupDataByLevel() != 2))
       ||
       ((event == DataModelEvent.DIRECTORY_DELETED
       ||  event == DataModelEvent.DIRECTORY_ADDED)
       && (getGroupDataByLevel() != 2))) return;
    
    if (verbose) 
      System.err.print(">>> firing ");
    switch (event) {
      case DataModelEvent.FILE_DELETED       :
        if (verbose) System.err.print("FILE_DELETED");
        break;
      case DataModelEvent.PROGRAM_DELETED    :
        if (verbose) System.err.print("PROGRAM_DELETED");
        break;
      case DataModelEvent.OBSERVATION_DELETED:
        if (verbose) System.err.print("OBSERVATION_DELETED");
        break;
      case DataModelEvent.FILE_ADDED         :
        if (verbose) System.err.print("FILE_ADDED");
        break;
      case DataModelEvent.PROGRAM_ADDED      :
        if (verbose) System.err.print("PROGRAM_ADDED");
        break;
      case DataModelEvent.OBSERVATION_ADDED  :
        if (verbose) System.err.print("OBSERVATION_ADDED");
        break;
      case DataModelEvent.DIRECTORY_DELETED  :
        if (verbose) System.err.print("DIRECTORY_DELETED");
        break;
      case DataModelEvent.DIRECTORY_ADDED    :
        if (verbose) System.err.print("DIRECTORY_ADDED");
        break;
      case DataModelEvent.TELESCOPE_DELETED  :
        if (verbose) System.err.print("TELESCOPE_DELETED");
        break;
      case DataModelEvent.TELESCOPE_ADDED    :
        if (verbose) System.err.print("TELESCOPE_ADDED");
        break;
    }

    // On the event thread the reload is queued with invokeLater, so it runs after the current
    // handler returns. From any other thread invokeAndWait blocks until listeners have been
    // notified. Its exceptions are printed and not passed on.
    if (SwingUtilities.isEventDispatchThread())
      SwingUtilities.invokeLater(new Reloader(pathToParent));
    else {
      try {
        SwingUtilities.invokeAndWait(new Reloader(pathToParent));
      }    
      catch (Exception e) {
        e.printStackTrace();
      }
    }  
    if (verbose) {
      System.err.flush();
      System.err.print(" [ ");
      for (int i=0; i<path.length; i++) {
        System.err.print(path[i] + ", ");
        if (path[i] == null) System.err.println("\nChild "+child+" has a null element in path");
      }
      System.err.print("]\n");
    }
  }
  
  
  /**
   * Firing at the root path rebuilds the whole tree, and expanding the root afterwards shows the
   * first level again.
   */
  public void updateTree() {
    
    setRootLabel(null);
    Object[] path = new Object[1];
    path[0] = root;
    fireTreeStructureChanged(this, path, null, null);
    theTree.expandPath(new TreePath(root));

  }

  /**
   * Carries a path prefix so the structure-changed event can be fired later on the event thread.
   */
  class Reloader implements Runnable {
    Object[] path = null;
    public Reloader(Object[] path) {
      this.path = path; 
    }
    
    public void run() {
      fireTreeStructureChanged(DBTreeTableModel.this,path,null,null);
    }
  }


  /**
   * Mirrors getChild as an enumeration. Leaves and unknown nodes give null, so callers test isLeaf
   * first.
   */
  protected Enumeration getChildren(Object aNode) {
    
    Object retval = null;
    if (aNode == root) {
      if (groupDataByLevel == 0) 
        retval = dm.getProgramSet().elements();
      if (groupDataByLevel == 2) 
        retval = dm.getTelescopesSet().elements();
    }
    else if (aNode instanceof DBContainer) {
      retval = ((DBContainer) aNode).elements();
      if (retval == null) 
        System.err.println("No children");
    }
    else
      retval = null;

    return (Enumeration) retval;
  }

  /**
   * Builds the path from the root by walking getFather() upward, and its length depends on
   * grouping. At level 0 a leaf gives 4 entries (root, father, container from getObservation(0),
   * leaf), a program gives 2 and any other container 3. At level 2 a leaf gives 5 entries, a
   * telescope 2, a program 3 and other containers 4. The root gives [root], and other objects give
   * null.
   */
  public Object[] getPathToRoot(Object child) {

    Object[] retval = null;
    
    if (child instanceof DBOBComponent) {
      DBOBComponent _child = (DBOBComponent) child;
      if (groupDataByLevel == 0) {
        retval = new Object[4];
        retval[3] = _child;
        retval[2] = _child.getObservation(0);
        retval[1] = ((DBContainer)retval[2]).getFather();
        retval[0] = getRoot();
      }
      if (groupDataByLevel == 2) {
        retval = new Object[5];
        retval[4] = _child;
        retval[3] = _child.getObservation(2);
        retval[2] = ((DBContainer)retval[3]).getFather();
        retval[1] = ((DBContainer)retval[2]).getFather();
        retval[0] = getRoot();
      }
    }
    if (child instanceof DBContainer) {
      if (groupDataByLevel == 0) {
        DBContainer _child = (DBContainer)child;
        if (_child.isProgram()) {
          retval = new Object[2];
          retval[0] = getRoot();
          retval[1] = child;
        }
        else {      
          retval = new Object[3];
          retval[0] = getRoot();
          retval[2] = child;
          retval[1] = _child.getFather();
        }
      }
      if (groupDataByLevel == 2) {
        DBContainer _child = (DBContainer)child;
        if (_child.isTelescope()) {
          retval = new Object[2];
          retval[0] = getRoot();
          retval[1] = child;
        }
        else if (_child.isProgram()){
          retval = new Object[3];
          retval[0] = getRoot();
          retval[2] = child;
          retval[1] = _child.getFather();
        }
        else {
          retval = new Object[4];
          retval[0] = getRoot();
          retval[3] = child;
          retval[2] = _child.getFather();
          retval[1] = ((DBContainer)retval[2]).getFather();
        }
      }
    }
    if (child instanceof RootNode) {
    
      retval = new Object[1];
      retval[0] = child;
    }
    return retval;
  }
  
  /**
   * Depth-first collection of the leaves below node. Because the shared buffer is returned, a
   * later call overwrites what an earlier caller holds.
   */
  public Vector getAllTheLeaves(Object node) {
    allTheLeaves.removeAllElements();
    rec_traverse(node);
    return allTheLeaves;
  }
  
  /**
   * Appends to allTheLeaves without clearing it, so it relies on getAllTheLeaves having emptied
   * the buffer.
   */
  public void rec_traverse(Object node) {
    if (isLeaf(node)) {
      allTheLeaves.addElement(node);
    }
    else {
      Enumeration children = getChildren(node);
      while (children.hasMoreElements()) {
        rec_traverse(children.nextElement());
      }
    }
  }

  
  /**
   * toString returns the label, so the tree shows the label text as the root.
   */
  class RootNode {
    private String label = null;
    
    public RootNode() {}
       
    public String toString() { return label; }
    
    void setLabel(String newLabel) {
      label = newLabel;
    }
    
    String getLabel() { return label; }
  }
  
  
  /**
   * Lets the data model collapse the container. The root and leaves are ignored.
   */
  public void treeCollapsed(TreeExpansionEvent evt) {
    
    Object obj = null;
    
    if (evt.getPath().getLastPathComponent() instanceof DBContainer) {
      obj = evt.getPath().getLastPathComponent();
      dm.collapseContainer((DBContainer)obj);
    }
  }
  
  /**
   * The Runnable is called directly with run(), so loading happens synchronously inside this
   * listener call, between the wait cursor and its restore.
   */
  public void treeExpanded(final TreeExpansionEvent evt) {
    
    final Cursor tmpCursor = theTree.getCursor();
    theTree.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    (new Runnable() {
      public void run() {
        Object obj = null;
        if (evt.getPath().getLastPathComponent() instanceof DBContainer) {
          obj = evt.getPath().getLastPathComponent();
          dm.expandContainer((DBContainer)obj);
          // The tree laid out the container's children before they were loaded.
          new Reloader(evt.getPath().getPath()).run();
        }

        theTree.setCursor(tmpCursor);
      }
    }).run();
  }
  
  /**
   * An out-of-range row gives a null path, and recExpand then returns at once. A thread of its own
   * hands the expansion to the event thread, and this call returns immediately.
   */
  public void expandAllTheNodes(int row) {
    final TreePath tp = theTree.getPathForRow(row);
    Runnable task = new Runnable() {
      public void run() {
        
        // The tree is expanded on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            Cursor _tmpCursor = theTree.getCursor();
            recExpand(tp);
            theTree.setCursor(_tmpCursor);
          }
        });
      }
    };
    Thread t = new Thread(task);
    t.start();
  }
  
  
  /**
   * Each path is expanded before its children are enumerated. When this model listens to the tree,
   * that expansion runs treeExpanded, which loads the container first. Leaves stop the recursion
   * after their own expandPath.
   */
  private void recExpand(TreePath curPath) {
    if (curPath == null) return;
    Object  lastComponent = curPath.getLastPathComponent();

    theTree.expandPath(curPath);

    if (isLeaf(lastComponent)) return;

    Enumeration e = getChildren(lastComponent);
    while (e.hasMoreElements()) {
      Object component = e.nextElement();
      TreePath newPath = curPath.pathByAddingChild(component);
      recExpand(newPath);
    }  
  }

  /**
   * Only program containers qualify, and every other node gives false.
   */
  public boolean isPopupSuitable(Object component) {


    if (!(component instanceof DBContainer)) {
      return false;
    }
    
    if (((DBContainer)component).isProgram()) return true;
    else return false;
  }

  /**
   * Reinitialises the data model and returns its result.
   */
  public boolean periodSelectionChanged() {
    return dm.init();
  }

  /**
   * The cursor is saved and put back around the data model call.
   */
  public void addSingleProgram(String programName) {
    Cursor oldCursor = theTree.getCursor();
    dm.addSingleProgram(programName);
    
    theTree.setCursor(oldCursor);
  }
}
