package org.renvivel.gasgano.gui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The ListAdaptor is a Swing component that manages a list objects.  
 * The table model can be used in a versatile way, since almost any class
 * can be used to create the list of objects to be displayed.  However,
 * the class must be able to create a customized toString method.  The
 * ListAdaptor make an intensive use of the toString method to generate
 * the strings which will be displayed.
 */
public class ListAdaptor extends AbstractTableModel {

  // Column title.
  private String title;
  /**
   * The list is held by reference, so row edits change the caller's list.
   */
  private java.util.List data = null;

  public ListAdaptor(java.util.List initData, String title) {
	 this(initData,title,null);
  }
  
  public ListAdaptor(java.util.List initData, String title, Object o) {
	 this.data = initData;
	 this.title = title;
	 // If a seed object is given and the list is empty, it becomes the single first row.
	 if (o != null && this.data.size() == 0)
		insertRow(0,o);
  }
  
	public void setData(java.util.List newData) {
	  this.data = newData;
	  this.fireTableDataChanged();
	}

  /**
   * Get the number of columns in the table.
   *
   * @return is the column count.  
   */
  public int getColumnCount() {
    return 1;
  };
  
  /**
   * Get the number of rows in the table.
   *
   * @return is the row count.  
   */
  public int getRowCount() {
	 return this.data.size();
  };
 
 /**
  * Get the width of a column in the table.
  *
  * @param col is the index of the requested column width.
  * @return the value of the width.
  */
  public int getColumnWidth(int col) {
    if (col == 0) return 240;
	 else return 0;
  };
  
  /**
   * Get the content of the cell at (row, column).
   *
   * @param row is the row index of the requested cell
   * @param column is the column index of the requested cell
   * @return the cell value.
   */
  public Object getValueAt(int row, int column) {
	 Object val = this.data.get(row);
	 // Elements must be non-null. The cell always shows toString, not the element itself.
	 return val.toString();
  };
  
  /**
   * Check if a cell is editable or not
   *
   * @return the check result
   */
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  /**
   * Get the name of a column
   *
   * @return the column name
   */
  public String getColumnName(int col) {
	 return this.title;
  };
  
  /**
   * Subclasses can override this to reject values. The default accepts everything.
   */
  public boolean validCellValue(Object o, int row, int column) { 
	 return true; 
  }

  /**
   * Set a new value in a table cell.
   *
   * @param o is the new cell value.
   * @param row is the row index of the cell to be changed.
   * @param column is the column index of the cell to be changed.
   */
  public void setValueAt(Object o, int row, int column) {
	 if (column == 0 && validCellValue(o, row, column)) {
		String s = (String) o;
		// The edited cell now holds a String in place of the original element type.
		this.data.set(row,s);
	 }
  };

  /**
   * Remove a row in the table.
   *
   * @param index is the row number to remove.
   */
  public void removeRow(int index) {
	  try {
		  this.data.remove(index);
		  // Inserts and removes fire a structure change, which makes the JTable rebuild its
		  // columns. appendRow fires only a data change.
		  this.fireTableStructureChanged();
	  }
	  catch (ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
  };

  /**
   * Insert a row at the given position.
   *
   * @param index is the index where the new row shall be inserted.
   * @param o is the object to insert.
   */
  public void insertRow(int index, Object o) {
	  try {
		  this.data.add(index,o);
		  this.fireTableStructureChanged();
	  } catch (ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
  };
  public void appendRow(Object o) {
		this.data.add(o);
      this.fireTableDataChanged();
  };
  
  /**
	* Get the type of the elements in the list
	*
	* @param columnIndex <tt>int</tt>
	* @return <tt>Class</tt> */
  public Class getColumnClass(int columnIndex) {
	// Row 0 is read, so an empty list throws here. A non-empty list always reports String.class,
	// because getValueAt returns toString.
	return getValueAt(0,0).getClass();
  }

}
