package org.renvivel.gasgano.gui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * The KeywordTable is a table model for a number of FITS keywords.
 *
 */
public class KeywordTable extends AbstractTableModel {

  // String with table file name
  private  String tablePath = null;
  private  boolean edited = false;

  // Array of column names.
  private static String[] columnNames = {
        "Keyword Name", "Report Label"
      };
  
  // Keyword vector
  private Vector      keywords[];

  private static final int COLUMN_COUNT = 2;

  /**
   * Create a keyword table from a file.
   *
   * @param tablePath is the name of a file containing the keywords
   *   which should be loaded.
   */
  public KeywordTable(String tablePath) {
	 keywords = new Vector[COLUMN_COUNT];
	 this.tablePath = tablePath;
    keywords[0] = new Vector();
    keywords[1] = new Vector();
    // A failed read is ignored here. readFile still leaves at least one row.
    readFile();
	 // The reset is needed because the blank row inserted by readFile sets the edit flag.
	 resetEditFlag();
  }
  
  /**
   * Create a keyword table not associated with a file.  There is no table
   * file associated with this table.
   */
  public KeywordTable() {
	 keywords = new Vector[COLUMN_COUNT];
	 tablePath = null;
    keywords[0] = new Vector();
    keywords[1] = new Vector();
    // The table is never left empty, so there is always a row to edit.
    insertRow(0);
	 resetEditFlag();
  }
  
  
  /**
   * Get the keyword vector containing all the keywords.
   *
   * @return the vector of keyword names.  Each keyword is contained
   *    as a String in the Vector
   */
  public Vector getKeywordList() {
    return keywords[0];
  }
  
  /**
   * Get the keyword label list vector.
   *
   * @return the vector of keyword labels.
   */
  public Vector getKeywordLabelList() {
    return keywords[1];
  }

  /**
   * Get the name of a column in the keyword table.
   *
   * @return is the column name.  
   */
  public String getColumnName(int col) {
    return columnNames[col];
  }
  
  /**
   * Get the file path to the keyword list files
   * @return the path to the file
   */
  public String getTablePath() {
	 return this.tablePath;
  };
  
  /**
   * Get the number of columns in the keyword table.
   *
   * @return is the column count.  
   */
  public int getColumnCount() {
    return COLUMN_COUNT;
  }
  
  /**
   * Get the number of rows in the keyword table.
   *
   * @return is the row count.  
   */
  public int getRowCount() {
    return keywords[0].size();
  }
 
  /**
   * Get the content of the cell at (row, column).
   *
   * @param row is the row index of the requested cell
   * @param column is the column index of the requested cell
   * @return the cell value.
   */
  public Object getValueAt(int row, int column) {
    String val = null;
    Vector v = keywords[column];
	 if (v != null) {
      try {
        // An out-of-range row gives "" instead of an exception.
        val = (String) v.elementAt(row);
      } catch (ArrayIndexOutOfBoundsException e) {
        val = new String("");
      }
	 }
    
    if (val == null) val = new String("");
    return val;
  }
  
 /**
  * Get the width of a column in the keyword table.
  *
  * @param col is the index of the requested column width.
  * @return the value of the width.
  */
  public int getColumnWidth(int col) {
    return 30;
  }
  
  /**
   * Check if a cell is editable or not
   *
   * @return true, since all cells are editable
   */
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  /**
   * Set the table file to fileName and read it.
   *
   * @param fileName is the file name to be read.
   * @return false if there were any errors while reading the file
   *   or in the file.
   */
  public boolean readFile(String fileName) {
    tablePath = fileName;
	 return readFile();
  }

  /**
   * Read the table file.  Each line holds a keyword name, optionally
   * followed by a space and a label.  Lines with an invalid keyword name
   * are skipped.
   *
   * @return false if there were any errors in the file, or with the file.
   */
  public boolean readFile() {
    // With no path the table is left unchanged.
    if (tablePath == null) return false;

    String s, kwName, kwLabel, token;
    int pos, errors = 0;

    // The old rows are cleared first. An IOException part-way leaves only the lines read so far.
    keywords[0].removeAllElements();
    keywords[1].removeAllElements();

    BufferedReader fis = null;
    try {
      fis = new BufferedReader(new FileReader(tablePath));
      do {
        s = fis.readLine();
        if (s != null) {
          s = s.trim();
          // Only the first space splits. "  obs.name  Target Name " becomes name "OBS.NAME" and
          // label "Target Name".
          pos = s.indexOf(' ');
				  if (pos == -1) {
            kwName = s;
            kwLabel = new String("");
          } else {
					 try {
						 kwName = s.substring(0,pos);
						 kwLabel = s.substring(pos,s.length()).trim();
					 } catch (StringIndexOutOfBoundsException e) {
						 kwName = s;
						 kwLabel = new String("");
					 }
				  }
				  token = kwName.toUpperCase();
				  // Invalid names are counted as errors, but reading goes on with the next line.
				  if (Keyword.validName(token)) {
					 keywords[0].addElement(token);
					 keywords[1].addElement(kwLabel);
            } else
				  errors++;
        }
      } while (s != null);

    } catch (IOException e) {
		errors++;
    } finally {
      try {
        if (fis != null) fis.close();
      } catch (IOException e) {}
    }
    
    // An empty or unreadable file still yields one blank row.
    if (keywords[0].size() == 0) insertRow(0);
    fireTableDataChanged();

	 if (errors > 0) return false; else return true;
  }

  /**
   * Write the keywords to a named file.  The table takes the new file only
   * if it was written; otherwise it keeps its previous one.
   * 
   * @return false in case of errors in writing the file
   */
  public boolean writeFile(String fileName) {
	 boolean res = true;
	 String oldPath = this.tablePath;
	 this.tablePath = fileName;
	 res = writeFile();
	 if (!res) this.tablePath = oldPath;
	 return res;
  }
  
  /**
   * Write the keywords to a file.  
   * 
   * @return false in case of errors in writing the file
   */
  public boolean writeFile() {

    // With no file attached, there is nothing to write, and this counts as success.
    if (tablePath == null) return true;

	 boolean res = true;
    FileWriter dos = null;

	 try {
      dos = new FileWriter(tablePath);
      PrintWriter pw = new PrintWriter(dos, true);
      String s, s1;
      int nrows = keywords[0].size();
      for (int row = 0; row < nrows; row++) {
        s = (String) keywords[0].elementAt(row);
        s1 = (String) keywords[1].elementAt(row);
		  // Rows with an empty name are not written, so blank rows never reach the file. An empty
		  // label leaves a trailing space, which readFile trims.
		  if (s != null && s.length() != 0) {
			 if (s1 == null) {
				pw.println(s);
			 } else {
				pw.println(s+" "+s1);
			 }
        }
      }
      pw.flush();
      pw.close();
    } catch (IOException e) {
		res = false;
    }
	 return res;
  }

  /**
   * Set a new value in a table cell.
   *
   * @param o is the new cell value.
   * @param row is the row index of the cell to be changed.
   * @param column is the column index of the cell to be changed.
   */
  public void setValueAt(Object o, int row, int column) {
		// The flag is set even when the new value equals the old one.
		edited = true;
		String s = (String) o;
		// Spaces become dots so the name stays one token through readFile's split on the first
		// space. " obs name" is stored as "OBS.NAME".
		if (column == 0) s = s.trim().toUpperCase().replace(' ','.'); 
		Vector v = keywords[column];
		if (v != null) {
			v.setElementAt(s, row);
      fireTableDataChanged();
		}
    
  }

  /**
   * Remove a row in the table.
   *
   * @param index is the row number to remove.
   */
  public void removeRow(int index) {
	  edited = true;
	  try {
		  keywords[0].removeElementAt(index);
		  keywords[1].removeElementAt(index);
		  fireTableDataChanged();
	  }
	  catch (ArrayIndexOutOfBoundsException e) {}
  }

  /**
   * Insert a blank row at the given position.
   *
   * @param index is the index where the new row shall be inserted.
   */
  public void insertRow(int index) {
	  edited = true;
		// An index greater than the row count throws, and the exception is not caught here.
		keywords[0].insertElementAt("",index);
		keywords[1].insertElementAt("",index);
     fireTableDataChanged();
  }
  
  /**
   * Get the value of the edit flag
   *
   * @return true of the keyword list has been edited.
   */
  public boolean isEdited() {
    return edited;
  }
  
  /**
   * Set the value of edit flag to false
   */
  public void resetEditFlag() {
    edited = false;
  }
  
}
