/*
 * Chooses the Swing component that draws each tree node. Nodes that supply their own cell
 * component return it directly. Every other node gets a shared label from GUIUtils, chosen by the
 * node's kind, with its text set from toString() and a black foreground.
 */
package org.renvivel.gasgano.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.tools.SortedHashtable;

public class DFSFileTreeCellRenderer implements TreeCellRenderer {
	
    /**
     * The GUIUtils labels are shared by all cells, so each call overwrites the previous cell's
     * text and colour. This works because JTree paints a renderer's component before asking for
     * the next one.
     */
    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value, 
                        boolean sel, 
                        boolean expanded, 
                        boolean leaf, 
                        int row, 
                        boolean hasFocus) {
   
        JComponent retval = null;
        JLabel     label  = null;
        
        // These four kinds keep their own component, so no text or colour is set for them here.
        if ((value instanceof OBComponent)      || 
            (value instanceof DBOBComponent)    ||
            (value instanceof ResultsComponent) ||
            (value instanceof ResultsContainer)) {
          if ((value instanceof OBComponent)) 
            retval = ((OBComponent)value).getTreeCellComponent();
          else if ((value instanceof DBOBComponent)) 
            retval = ((DBOBComponent)value).getTreeCellComponent();
          else if ((value instanceof ResultsComponent)) 
            retval = ((ResultsComponent)value).getTreeCellComponent();
          else if ((value instanceof ResultsContainer)) 
            retval = ((ResultsContainer)value).getTreeCellComponent();
          return retval;
        }
        else if (value instanceof InterContainer) {
          label = GUIUtils.interLabel;
        } 
        else if (value instanceof Observation) {
          label = GUIUtils.obLabel;
        } 
        else if (value instanceof Program) {
          label = GUIUtils.programLabel;
        } 
        else if (value instanceof DBContainer) {
          // The three checks run in order, so a container matching more than one gets the last
          // matching label, the telescope one.
          if (((DBContainer)value).isProgram())     label = GUIUtils.programLabel;
          if (((DBContainer)value).isObservation()) label = GUIUtils.obLabel;
          if (((DBContainer)value).isTelescope())   label = GUIUtils.telLabel; 
        }
        else if (value instanceof SortedHashtable) {
          // A SortedHashtable gets the telescope label only when the data model knows a telescope
          // by its toString() name, and the default label otherwise.
          if (DFSDataModel.getDataModel().findTelescope(value.toString()) == null)
            label = GUIUtils.defaultLabel;
          else
            label = GUIUtils.telLabel;
        }
        else {
          label = GUIUtils.defaultLabel;
        }
      label.setText(new String(value.toString()));
      label.setForeground(Color.black);
      retval = label;
      return retval;
  }
}
