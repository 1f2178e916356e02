package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.properties.GasProp;

/**
 * This class provides some common methods for classes
 * representing 'panels' in the PropertyEditor GUI.
 */
public abstract class PropertyEditorSubPanel extends JPanel
{
	/**
	 * Starts false and changes only through setDebug.
	 */
	private boolean debug;
	
	public PropertyEditorSubPanel()
	{
	}
	
	
	/**
	 * Method called by the PropertyEditor when the panel
	 * should load its properties from a gpi object.
	 */
	public abstract void loadProperties(GasProp  gpi);
	
	
	/**
	 * This method is called when the gas property editor
	 * is told to 'save' and should try to store any
	 * properties it is responsible for in a gpi object.<br>
	 * Returns an error string if something went wrong,
	 * or NULL in case of success.
	 */
	public abstract String saveProperties();
		
	
	
	/**
	 * This constant represents a state where no action is required
	 * after the properties have been saved. This is returned by
	 * {@link #restartRequired() restartRequired()} if this panel
	 * does not want any action to be performed when the 'Save' button
	 * is clicked.
	 */
	public static final int NOACTION_ON_SAVE  = 0;
	
	/**
	 * This constant represents a state where a reload
	 * is required to make the changes take effects.
	 * This is returned by
	 * {@link #restartRequired() restartRequired()} if this panel
	 * wants the GUI to reload any properties to reflect an applied change.
	 */
	public static final int RELOAD_ON_SAVE    = 1;
	
	/**
	 * This constant represents a state where the application
	 * has to be closed for any changes to be reflected.
	 * This is returned by
	 * {@link #restartRequired() restartRequired()} if this panel
	 * wants the application to be shut down to fully reflect an applied change.
	 */
	public static final int RESTART_ON_SAVE   = 2;
	
	
	/**
	 * Method for checking to see if a restart is required 
	 * for the changes made in this properties panel.
	 * Returns {@link #NOACTION_ON_SAVE} if no action is required,
	 * {@link #RELOAD_ON_SAVE} if a reload of the properties is
	 * required, or {@link #RESTART_ON_SAVE} if the application must
	 * be shut down.
	 */
	public abstract int restartRequired();
	
	
	
	
	/** 
	 * Sets the debug status of this class.
	 * When debug is on, various info is written to the terminal
	 * output.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug; 
	}
	
	
	
	/**
	 * Returns this object's debug status.
	 */
	public boolean isDebug()
	{
		return debug;
	}		
			
	
	
	
	/**
	 * Method that creates a panel with a Textfield and a Button,
	 * for the specified return type.
	 * When the button is pressed, a fileChooser is displayed. This
	 * enables the user to select a file or a directory as the return value. 
	 */
	public static JPanel setupFileChooserPanel(
			JTextField        inputField, 
			int               fileSelectionMode)
	{
		// Each call builds its own chooser, so the selection mode set here applies only to this
		// panel's button.
		JFileChooser chooser = new SwingFileChooser();
		// Must be one of JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES; any
		// other value makes JFileChooser throw IllegalArgumentException.
		chooser.setFileSelectionMode(fileSelectionMode);
		
		// The button gets the same field that is placed in the panel below.
		FileChooserJButton button = new FileChooserJButton(inputField,chooser);
		
		
		JPanel mainPanel = new JPanel();          	
		mainPanel.setLayout(new BorderLayout());									   			
		// CENTER gives the field all spare width, while EAST keeps the button at its preferred
		// size.
		mainPanel.add(inputField,BorderLayout.CENTER);
		mainPanel.add(button, BorderLayout.EAST);							
			
		return mainPanel;	
		
	}
		
	
	
	
	
	
	
}
