/*
 * Represents one FITS file as a node in the observation block tree. On construction, files with
 * status 3 are passed through the shared data model's filter: those that pass are added under
 * their program, observation and telescope, and those that fail get status 4. The node is drawn
 * with one of two shared icon labels, red for pipeline products and blue otherwise.
 */
package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Component representing a FITS file in the observation block tree.
 */
public class FitsFileOBComponent extends KeywordContainerOBComponent {
	
    /**
     * The two labels are shared by every instance, and getTreeCellComponent rewrites their text,
     * colour and font on each call, so a returned label reflects only the latest call.
     */
    private static JLabel rawLabel = 
        new JLabel(new ImageIcon(FitsFileOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/rawfits.gif")),
            SwingConstants.CENTER);

    private static JLabel redLabel = 
        new JLabel(new ImageIcon(FitsFileOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/redfits.gif")),
            SwingConstants.CENTER);
        
	public FitsFileOBComponent(String path) {
		super(path);
	    
        // t stays 0 unless timing debug is on, and is then read only in the timing block below.
        long t = 0;
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming))
            t = System.currentTimeMillis();
        
		if (this.getStatus() == 3) {
            
            addToDataModel(defaultKeywordQuery[0].getValue(), 
                defaultKeywordQuery[1].getValue(), myFile.getTelescope());

            // Only files that reach addToDataModel are counted in the timing totals.
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
                initTime += (System.currentTimeMillis() - t);
                initNumber++;
            }
		}	
	}
    
	public void addToDataModel(String programId, String obId, String currentTelId)
	{
        DFSDataModel model = DFSDataModel.getDataModel();
        
        // The file must pass the filter, otherwise it is
        // marked as filtered and not added.
        if (!model.passFilter(this)) {
            myFile.setStatus(4);
            return;
        }

        // Add the parent                
        programId = (programId == null) ? "Unknown Program" : programId;
        obId = (obId == null) ? "Unknown Observation" : obId;
        currentTelId = (currentTelId == null) ? "Unknown Telescope" : currentTelId;
                
        model.addObComponent(programId, obId, 
                             this.myFile.getPath().getParent(), currentTelId, this);
	}
		    
	public JComponent getTreeCellComponent() {
        JLabel l = null;
        Color c = null;
        if (isPipeProduct()) {
		 	l = redLabel;
		 	c = Color.red;
        }
        else {
        	l = rawLabel;
        	c = Color.blue;       	
        }	
		l.setText(this.toString());
        l.setForeground(c);
		l.setFont(getLabelFont());
		return l; 
	}

	/**
	 * Returns an empty string for pipeline products.
	 */
    public String getArcfile() {
    	if (isPipeProduct()) {
            return new String("");
    	}
    	else {
    		return arcFile;
    	}
    }

    public void classify()
    {
        // The rule table is applied before the file description is notified, so the notification
        // follows the new classification.
        myFile.classify(DFSDataModel.getDataModel().getRuleTable());

        // Add to the classification system
        if (getDefaultFileDescription() != null) {
            getDefaultFileDescription().classificationChanged(this);
        }
    }
}
