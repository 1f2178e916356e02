/*
 * Edits the list of recipe libraries kept in the "RECIPE_SET" property. The constructor and
 * loadProperties turn the library names and recipe lists of a GasProp into LibraryDescription
 * rows, which a read-only table shows through a ListAdaptor. The Add button and a row double-click
 * both load native libraries through a LibraryLoader, show their recipes in a RecipeSelector
 * frame, and then release the loader. Only approval after Add appends rows, while Remove deletes
 * selected rows, and both set edited. saveProperties writes data back only when edited is set, and
 * restartRequired then asks for a restart.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.ExtensionFileFilter;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.properties.GasProp;

/**
 * This panel allows predefined recipes to be launched within Gasgano.
 * The list of recipe libraries and their recipes is stored
 * with the property key "RECIPE_SET".<br>
 * 
 */
public class RecipePropertyPanel extends PropertyEditorSubPanel
{
	/**
	 * Source of the library list and target of saveProperties; loadProperties replaces it.
	 */
	private GasProp gpi;
	/**
	 * Created lazily by getLoader and closed and cleared by releaseLoader at the end of each
	 * showRecipeSelector run, so every launch starts with a fresh loader.
	 */
	private LibraryLoader loader;
	
	private JTable table;
	private ListAdaptor model;
	/**
	 * Set by adding or removing a library and cleared by loadProperties; it decides both whether
	 * saveProperties writes anything and what restartRequired returns.
	 */
	private boolean edited = false;
	
	/**
	 * Static, so all panels share one chooser; findRecipe builds and configures it on first use
	 * only.
	 */
	private static JFileChooser chooser;
	
	/**
	 * Holds one LibraryDescription per library, in the order getRecipeList produced them.
	 */
	private List data;
	
	
	
	
	public RecipePropertyPanel(GasProp gpi)
	{				
		this.gpi = gpi;
		
		// Create the data model:
		data = getRecipeList(this.gpi);	
		// Every cell is read-only, so rows change only through the Add and Remove buttons.
		model = new ListAdaptor(data, "Recipe Libraries") {
			public boolean isCellEditable(int row, int col)
				 {return false;}
			};
			
		// create the table
		table = new JTable(model);
				
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt)
			{					
				// A double-click opens the clicked library's selector without adding it again.
				if (evt.getClickCount()==2) {
					
					int row = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
					
					// The row under the pointer is used directly as an index into data.
					LibraryDescription libDescr = (LibraryDescription) data.get(row);
					
					// Create and populate the recipe selector
					showRecipeSelector(libDescr);
								
				}
			}
		});
				
				
			
		// Create The buttons and place a listener etc:
		JButton removeButton = new JButton(new AbstractAction("Remove Selected")
		{		
			public void actionPerformed(ActionEvent e)
			{
				RecipePropertyPanel.this.edited = true;
				deleteSelectedLibrary(RecipePropertyPanel.this.table);
			}			
		});
	
		
		JButton addButton = new JButton(new AbstractAction("Add Recipe")
		{	
			public void actionPerformed(ActionEvent e)
			{
				// Adding does not set edited here; addLibrary sets it only if the user approves
				// the selector.
				findRecipe();
			}			
		});
		
		
		JPanel buttonPanel = new JPanel();		
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		
		// Add The table to a scrollable panel:
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy
			(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	
	
		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(new TitledBorder("Recipe Configuration"));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
						
		setLayout(new BorderLayout());
		add(tablePanel, BorderLayout.NORTH);
	}
	
	
	
	
	/**
	 * Rereads the list from the new GasProp, discarding any unsaved additions or removals.
	 */
	public void loadProperties(GasProp    gpi)
	{			
		this.gpi = gpi;
		// reset the data set
		data = getRecipeList(this.gpi);			
		// update the table model
		model.setData(data);
		// The list is now the one of the properties, with nothing edited.
		edited = false;
	}
	
	
	
	
	/**
	 * This method will parse the 'RECIPE_SET' property
	 * into a List of LibraryDescription objects
	 */
	private static List getRecipeList(GasProp gpi)
	{
		List result = new ArrayList();		
		
		// Each library name yields one description, whose recipe list is the one gpi returns,
		// stored without copying.
		Iterator it = gpi.getRecipeLibraryNames();
		while (it.hasNext()) {
			
			String libName = (String) it.next();
			
			List recipeList = gpi.getRecipesForLibrary(libName);			
			LibraryDescription lib = 
				new LibraryDescription(libName, recipeList); 						
			result.add(lib);
		}	
		
		return result;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * This method will save all changes bact to the 
	 * gasgano properties object.
	 */
	public String saveProperties()
	{
		String result = null;

		// Without edits the property is left untouched; in every case null is returned, so saving
		// never reports an error.
		if (edited) {
			
			// Builds "r1,r2=lib" per library joined by ";", e.g. library A with recipes x, y and
			// library B with z gives "x,y=A;z=B".
			StringBuffer newProp = new StringBuffer();
					
			Iterator it = data.iterator();
			while (it.hasNext()) {
							
				LibraryDescription lib = (LibraryDescription) it.next();

				// append the elements of the library name list:				
				if (newProp.length()!=0)
					newProp.append(";");
				newProp.append(lib.toPropertyString());			
			}			
			
			gpi.setProperty("RECIPE_SET", newProp.toString());
		}
			
		return result;
	}
	
	
	/**
	 * Method to see if a restart is required
	 * for te changes to take effect
	 */
	public int restartRequired()
	{		
		// Any add or remove since the last load asks for the application to restart.
		return edited ? RESTART_ON_SAVE : NOACTION_ON_SAVE;
	}
	
	
	
	
	
	
	private LibraryLoader getLoader() throws LTDLException
	{
		if (loader==null) {
			loader = new LibraryLoader();
		}
		return loader;
	}
	
	private void releaseLoader() throws LTDLException
	{
		if (loader!=null) {
			loader.close();
			loader = null;
		}
	}
	
	
	
	
	
		
	
	public void findRecipe()
	{			
		if (chooser==null) {
			chooser = new SwingFileChooser();			
			chooser.setFileFilter(
				new ExtensionFileFilter(getDLLExtension(), "CPL recipe libraries"));
			
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileHidingEnabled(false);
		}
			
		// All files selected in the chooser go to the selector with modifyOnly false, so approving
		// appends every one of them.
		if (chooser.showDialog(this,"OK") == JFileChooser.APPROVE_OPTION) {
						
			File[] list = chooser.getSelectedFiles();
			
			// Create a recipe selector with these options
			showRecipeSelector(list, false);
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * A listed library whose file is gone only gets an error dialog and is never loaded.
	 */
	private void showRecipeSelector(LibraryDescription libDescr)
	{
		File file = new File(libDescr.getLibraryName());
		if (!file.exists()) {
			showError("Library " + libDescr.getLibraryName() + " could not be found.");
		}
		else {
			showRecipeSelector(new File[] {file}, true);
		}
	}
		
	
	
	
	/**
	 * The user must confirm first; then each file is loaded, and on success a selector frame is
	 * shown; the loader is released whether or not loading succeeded.
	 */
	private void showRecipeSelector(File[] list, boolean modifyOnly)
	{
		LibraryLoader loader = null;
		RecipeLibrary[] rl = new RecipeLibrary[list.length];		
		boolean error = false;
	
		// DO we want to continue?
		String message;
		if (list.length == 1) {
			message = "If the selected file is not a CPL Recipe Library,\nloading it may crash Gasgano.\nDo you wish to continue?";
		}
		else {
			message = "If the selected files are not CPL Recipe Libraries,\nloading them may crash Gasgano.\nDo you wish to continue?";
		}
			
		int opt = JOptionPane.showConfirmDialog(this, message ,"Warning: Library Load", JOptionPane.OK_CANCEL_OPTION);
		if (opt != JOptionPane.OK_OPTION) {
			return; // quit if we choose not to continue
		}
		
		
		// Load the selected libraries:		
		File current = null;
		try {
			loader = getLoader();
			// The first failing file stops the loop, and current then names it in the warning; the
			// error flag keeps the half-filled rl from reaching the selector.
			for (int i=0; i<list.length; i++) {			
				current = list[i];
				System.out.print("Loading " + current.getName() + ": ");
				rl[i] = loader.getLibrary(current.getAbsoluteFile().getPath()); 
				System.out.println("OK");
			}			
		}
		catch (LTDLException ee) {
			ee.printStackTrace();
			showWarning("Problem loading library: " 
					+ (current != null ? "\n" + current.toString() + "\n" : "") 
							+ ee.getMessage());
			error = true;
		}
		catch (CPLException ee) {
			ee.printStackTrace();
			showWarning("Problem loading library: " + 
					(current != null ? "\n" + current.toString() + "\n" : "")
							+ ee.getMessage());
			error = true;
		}
		catch (Error ee) {
			// Any Error thrown while loading shows a message and ends the whole application with
			// status -1.
			ee.printStackTrace();
			GUIUtils.userMessage(this, "Fatal Error", ee.getMessage());
			System.exit(-1);
		}			
		
		
		// Only launch if no error has occured
		if (!error) {
			
			final JFrame frame = new JFrame();
			Cursor oldCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Final copies let the anonymous selector reach the libraries and the read-only flag.
			final RecipeLibrary[] libs = rl;
			final boolean totallyReadOnly = modifyOnly;
			// The selector gets !modifyOnly; on approval it appends libraries only when they came
			// from the file chooser, not from an existing row.
			RecipeSelector selector = 
				new RecipeSelector(rl, !modifyOnly) {					
					protected void approveSelection() 
					{
						getSelectedRecipe();
						frame.dispose();
						if (!totallyReadOnly) {
							
							// Add all the recipe libraries:
							for (int i=0; i<libs.length; i++) {
								addLibrary(libs[i]);
							}
						}
					}
					
					protected void cancelSelection() 
					{
						frame.dispose();
					}					
				};
			
			
			StringBuffer title = new StringBuffer();
			if (libs.length==0)
				title.append("No Libraries Selected");
			
			else if (libs.length==1) 
				title.append("Contents of " + libs[0].getName());
			else 
				title.append("Library Contents");					
						
			
			// Row 1 is preselected only if the first library has recipes and the tree has more
			// than one row.
			if (libs.length>0 && libs[0].getRecipes().length > 0) {
				if (selector.getTree().getRowCount() > 1) {
					selector.getTree().setSelectionRow(1);
				}
			}				
			
			frame.setTitle(title.toString());
			frame.getContentPane().add(selector);
			frame.pack();
						
			// Center the dialog:			
			GUIUtils.center(this, frame);
			
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					frame.dispose();
				}				
			});
			
			frame.setVisible(true);
			// The wait cursor is shown only while the frame is built and made visible.
			setCursor(oldCursor);
		}		
		
		
		// unload the libraries again
		if (loader != null) {
			// Release runs even after a load error whenever a loader was obtained; a failure here
			// only warns.
			try {
				releaseLoader();
			}
			catch (LTDLException ee) {
				ee.printStackTrace();
				showWarning("Problem unloading library: " + ee.getMessage());				
			}							
		}	
	}
	
	
	
	
	private String getDLLExtension()
	{
		String ext;
		// HP-UX libraries use ".sl"; every other system is filtered on ".so".
		if (System.getProperty("os.name").equals("HP-UX")) {
			ext = ".sl";
		}
		else {
			ext = ".so";
		}	
		return ext;
	}
	
	
	
	
	
	
	
	
	
	private void deleteSelectedLibrary(JTable table)
	{		
		// Get list of selected rows from the JTable
		int rows[] = table.getSelectedRows();
	
		if (rows.length==0)
			return;
		
		// Sort the rows in order
		Arrays.sort(rows);
			
		// Removing from the highest index down keeps earlier indices valid, e.g. selection {1,3}
		// removes row 3 and then row 1.
		for (int i=rows.length-1; i>=0; i--) {				
			((ListAdaptor)table.getModel()).removeRow(rows[i]);			
		}
		 edited = true;
	}
	
	
	
	
	
	
	/**
	 * The new row uses the library location as its name and lists its recipe names in library
	 * order.
	 */
	private void addLibrary(RecipeLibrary lib)
	{
		List rcpList = new ArrayList();
		for (int i=0; i<lib.getRecipes().length; i++) {			
			rcpList.add(lib.getRecipes()[i].getName());	
		}
		
		((ListAdaptor)table.getModel()).appendRow
			(new LibraryDescription(lib.getLocation(), rcpList));
		
		edited = true;
	}	
	
	
	
	
	
	
	
	private void showWarning(String s)
	{
		JOptionPane.showMessageDialog(this, s, "Warning", JOptionPane.ERROR_MESSAGE);
	}	
	
		
	private void showError(String s)
	{
		JOptionPane.showMessageDialog(this, s, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Pairs a library path with its recipe names; toString feeds the table and toPropertyString
	 * feeds saveProperties.
	 */
	static class LibraryDescription
	{
		private String libraryName;
		private List recipes;

		public LibraryDescription(String name, List recipes)
		{
			this.libraryName = name;
			this.recipes = recipes;
		}
		
		public String toString()
		{
			String libName = libraryName;
			final int MAX = 60;
			// Names over 60 characters keep their first 25 and last 26 characters around "......",
			// so an 80-character path shows as 57 characters.
			if (libName.length() > MAX) {
				libName = libName.substring(0, (MAX/2)-5) + "......" 
					+ libName.substring(libName.length() - ((MAX/2)-4)); 
			}
			
			// Six spaces separate the name from the recipe names, which are shown in upper case
			// and joined by ", ".
			StringBuffer result = new StringBuffer(libName + "      ");
			for (int i=0; i<recipes.size(); i++) {
				
				if (i>0) {
					result.append(", ");
				}
				result.append(((String)recipes.get(i)).toUpperCase());
			}
			
			return result.toString();
			
		}
		
		
		/**
		 * Method to return this description in string format,
		 * for writing into a property
		 */
		public String toPropertyString()
		{
			// Recipes are joined by "," before "=" and the library name; a library with no recipes
			// gives "=" followed by the name.
			StringBuffer result = new StringBuffer();
			for (int i=0; i<recipes.size(); i++) {				
				if (i>0) {
					result.append(",");
				}
				result.append(((String)recipes.get(i)));
			}				
			result.append("=" + libraryName);			
			return result.toString();			
		}
		
		
		public String getLibraryName()
		{
			return libraryName;
		}
		
		public List getRecipes()
		{
			return recipes;
		}
		
	}

	
	
	
	
	

}
