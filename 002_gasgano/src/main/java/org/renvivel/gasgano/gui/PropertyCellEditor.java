/*
 * A one-line text field edits table cells. It records the cell's text when an edit starts, puts
 * that text back on cancel, and tells its own registered listeners when editing stops or is
 * cancelled. Stopping always succeeds, since no input is ever rejected.
 */
package org.renvivel.gasgano.gui;

import java.awt.Component;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * The PropertyCellEditor is a simple editor for the parameter viewer list.
 */ 
public class PropertyCellEditor extends JTextField implements TableCellEditor {

  protected Vector listeners = new Vector();

  protected String originalValue;

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected,
                                               int row, int column) {
    // A null value leaves the previous edit's text in the field, and that text then becomes the
    // value a cancel restores.
    if (value != null) {
      setText((String)value);
    }
    originalValue = getText();
    return this;
  }
  
  public void cancelCellEditing() {
    fireEditingCanceled();
  }

  public boolean isCellEditable(EventObject anEvent) {
    return true;
  }
  
  public Object getCellEditorValue() {
    return new String(getText());
  }
  
  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }
  
  public boolean stopCellEditing() {
    fireEditingStopped();
    return true;
  }
  
  public void addCellEditorListener(CellEditorListener l) {
    listeners.addElement(l);
  }
  
  public void removeCellEditorListener(CellEditorListener l) {
    listeners.removeElement(l);
  }
  
  protected void fireEditingCanceled() {
    // The text is restored before listeners are told, so one that reads getCellEditorValue during
    // editingCanceled gets the original text back.
    setText(originalValue);  
    ChangeEvent ce = new ChangeEvent(this);
    for (int i = listeners.size() - 1; i >= 0; --i) {
      ((CellEditorListener)listeners.elementAt(i)).editingCanceled(ce);
    }
  }
  
  protected void fireEditingStopped() {
    ChangeEvent ce = new ChangeEvent(this);
    // Listeners are called newest first, the reverse of the order they were added.
    for (int i = listeners.size() - 1; i >= 0; --i) {
      ((CellEditorListener)listeners.elementAt(i)).editingStopped(ce);
    }
  }
     
}
