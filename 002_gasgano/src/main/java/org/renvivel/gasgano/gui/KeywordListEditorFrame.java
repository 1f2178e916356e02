package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The KeywordListEditorFrame is a JFrame component that allow the user
 * to view, edit, create or write a list of keywords
 *
 */
public class KeywordListEditorFrame extends JFrame
    implements ActionListener {
  
  private KeywordListEditor editorPanel = null;
  private KeywordTable      kwTable = null;

  private static final String newItem    = "New";
  private static final String openItem   = "Open";
  private static final String saveAsItem = "Save As";
  private static final String quitItem   = "Quit";

  private JFileChooser     fileChooser = null;
  
  public static void main(String args[]) {
    KeywordListEditorFrame f = null; 
    if (args.length > 0) {
      f = new KeywordListEditorFrame(args[0]);
    } else {
      f = new KeywordListEditorFrame();
    }
    // Started on its own, the program ends once closeEditor hides the frame (window closed or
    // Quit chosen); a close the user cancels leaves the frame, and the program, running.
    f.addComponentListener(new ComponentAdapter() {
        public void componentHidden(ComponentEvent e) {
          System.exit(0);
        }
      });
    f.pack();
    f.setVisible(true);
  };
  
  /**
   * Display the keyword list editor.  No keyword list is loaded.
   */
  public KeywordListEditorFrame() {
    kwTable = new KeywordTable();
	 init();
	 setTitle("Keyword List Editor (no file loaded)");
  };
  
  /**
   * Display the keyword list editor.  A keyword list is loaded.
   *
   * @param path is the file name of the keyword file to display.
   */
  public KeywordListEditorFrame(String path) {
    kwTable = new KeywordTable(path);
	 init();
	 setTitle("Keyword List Editor: "+path);
  };

  /**
   * Build the JFrame
   */
  private void init() {
    // The close operation is replaced by a window adapter, which intercepts
    // the closing event.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    editorPanel = new KeywordListEditor(kwTable);
    getContentPane().add(editorPanel, BorderLayout.CENTER);
    addMenu();

    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          closeEditor();
        }
      });
  }

  /**
   * Add a menu a menu bar.
   */
  private void addMenu() {
    MenuBar mb = new MenuBar();
    Menu m = new Menu("File");
    MenuItem mi = null;

    mi = new MenuItem(openItem, null);
    mi.addActionListener(this);
    m.add(mi);

    mi = new MenuItem(newItem, null);
    mi.addActionListener(this);
    m.add(mi);

    mi = new MenuItem(saveAsItem, null);
    mi.addActionListener(this);
    m.add(mi);

    mi = new MenuItem(quitItem, null);
    mi.addActionListener(this);
    m.add(mi);

    mb.add(m);
    setMenuBar(mb);
  }

  /**
   * Method which should be run if the key-list editor is closed.  This
   * will cause any edit to be ended.
   */
  public void closeEditor() {

    editorPanel.finishEditing();
    
    // A table with a path has been written on every change by the editor, so the prompt is needed
    // only when there is no file and something was edited.
    if (kwTable.getTablePath() == null && kwTable.isEdited()) {
		if (!userQuestion(
               "The keyword list is not saved to a file.\n"+
               "Are you sure you want to close the editor?",
               "Warning"))
        return;
    }
	 // The frame is hidden, not disposed. Clearing the flag stops a later close from warning about
	 // the same edits.
	 kwTable.resetEditFlag();
	 setVisible(false);
  }
  
  /**
   * Method to handle actionEvents.
   */
  public void actionPerformed(ActionEvent e) {
    // The comparison is by reference. It works because a MenuItem with no command set returns its
    // label, which is the same constant String instance passed when the item was built.
    if (e.getActionCommand() == quitItem)
      closeEditor();
    else if (e.getActionCommand() == saveAsItem)
      saveAsFile();
    else if (e.getActionCommand() == openItem)
      openFile();
    else if (e.getActionCommand() == newItem)
      newFile();
  }

  /**
   * Get a file chooser
   *
   * @return a JFileChooser.
   */
  private JFileChooser getFileChooser() {
    // One chooser is created and reused. Later calls rescan so that files written in the meantime
    // show up.
    if (fileChooser == null) {
      // The returned model is not used here.
      DFSDataModel.getDataModel();
      String dir = PropertyDB.getInstance().
				getProperty("KEYWORDLIST_DIR");
      fileChooser = new SwingFileChooser(dir);
    } else {
      fileChooser.rescanCurrentDirectory();
    }
    return fileChooser;
  }
  
	/**
	 * Method to open a file.
	 */
	private void openFile() {
      String filePath = null;
      
      JFileChooser fc = getFileChooser();

      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setDialogType(JFileChooser.OPEN_DIALOG);
      fc.setDialogTitle("Select keyword list file");
      fc.setApproveButtonText("Load");
      fc.setMultiSelectionEnabled(false);
      int returnVal = fc.showOpenDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        if (fc.getSelectedFile() != null) {
          filePath = fc.getSelectedFile().getPath();

          // readFile replaces the table rows even when it reports errors, so the title is updated
          // either way.
          if (!kwTable.readFile(filePath))
            userMessage("Errors reading: "+filePath);

          setTitle("Keyword List Editor: "+filePath);
          kwTable.resetEditFlag();
        }
      }
	}

	/**
	 * Method to create a new file.
	 */
	private void newFile() {
		int nrows = kwTable.getRowCount();
      // Rows are removed from the last index down so that the remaining indices stay valid. The
      // blank row inserted next leaves one editable row, as readFile does for an empty file.
      for (int i = nrows-1; i >= 0; i--) kwTable.removeRow(i);
      kwTable.insertRow(0);
      // Without a new file the table stays on its old one, so the old list is read back; with no
      // old file it stays empty.
      if (!writeToNewFile("Enter new keyword list name","OK")) kwTable.readFile();
      kwTable.resetEditFlag();
	}

	/**
	 * Method to save the keyword list to a new file.
	 */
	private void saveAsFile() {
      // Commits any open cell edit so it is included in the saved file.
      editorPanel.finishEditing();
      if (writeToNewFile("Save keyword list in file","Save")) kwTable.resetEditFlag();
	}

	/**
	 * Method to write the keywords to an other file.
	 *
	 * @return true if the keywords were written to the chosen file.
	 */
	private boolean writeToNewFile(String title, String approveMessage) {

      String filePath = null;
      boolean ok = false;

      JFileChooser fc = getFileChooser();
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setDialogTitle(title);
      fc.setApproveButtonText(approveMessage);
      fc.setMultiSelectionEnabled(false);
      int returnVal = fc.showSaveDialog(this);
      
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        if (fc.getSelectedFile() != null) {
          
          filePath = fc.getSelectedFile().getPath();
          File f = new File(filePath);
          ok = true;
          try {
            // A SecurityException from the existence check or the write is reported like any other
            // write failure.
            if (f.exists()) {
              if (JOptionPane.
                 showConfirmDialog(this,
                                   "Overwrite "+filePath+"?",
                                   filePath+" exists", 
                                   JOptionPane.OK_CANCEL_OPTION)
					  != JOptionPane.OK_OPTION) 
					  ok = false;
            }
            // A successful writeFile(path) also sets the table path, so later edits in the panel
            // are saved to this new file.
            if (ok == true) ok = kwTable.writeFile(filePath);
          } catch (SecurityException ex) {
            ok = false;
          }
          if (ok == false) {
            userMessage("Errors writing: "+filePath);
          } else {
            if (kwTable.getTablePath() != null) {
              setTitle("Keyword List Editor: "+kwTable.getTablePath());
            }
          }
        }
      }
      return ok;
	}

  /**
   * User message method.  This method can be overridden to replace the
   * default user message method, which is to display a JOptionPane.
   * This method is used to send messages to the user like for example
   * "Can't read file: etc...".
   */
  public void userMessage(String s) {
	 JOptionPane.showMessageDialog(this, s);
  }
  
  /**
   * User question method.  This method can be overridden to replace the
   * default user question method, which is to display a JOptionPane.
   * This method is used to ask a question to the user like for example
   * "Are you sure?".
   *
   * @return is true if the user choose OK.
   */
  public boolean userQuestion(String s, String title) {
    boolean res = false;
    // Closing the dialog counts as not OK.
    int ans = JOptionPane.showConfirmDialog(this, s, title, JOptionPane.OK_CANCEL_OPTION);
    if (ans == JOptionPane.OK_OPTION) res = true;
	 return res;
  }
  
  
}
