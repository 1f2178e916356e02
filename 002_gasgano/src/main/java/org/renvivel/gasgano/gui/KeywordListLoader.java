package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;

/**
 * The KeywordListLoader is a Swing component in its own right, useful
 * essentially as sub-element of JOptionPane dialogs.  Using this load
 * dialog, a user can load a list of FITS keywords from disk.
 */
public class KeywordListLoader extends JPanel 
    implements ActionListener {
  
  private KeywordListEditor   editorPanel = null;
  private KeywordTable        kwTable = null;

  private static final String openItem   = "Load Keyword List";

  private JButton          openButton = null;
  
  private JFileChooser     fileChooser = null;

  /**
   * Show the loader in a dialog and print the loaded keywords and labels.
   */
  public static void main(String[] argv) {
    JFrame frame = new JFrame("Keyword Loader");
    
    KeywordListLoader kwl = new KeywordListLoader();
    // Keywords are printed first, then labels; both lists have the same length and order.
    if ( JOptionPane.showConfirmDialog(
              frame,
              kwl,
              "Load keyword list",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION ) {
      
      Vector kws = kwl.getKeywordTable().getKeywordList();
      for (int i = 0; i < kws.size(); i++) {
        System.out.println(kws.elementAt(i).toString());
      }
      Vector kwls = kwl.getKeywordTable().getKeywordLabelList();
      for (int i = 0; i < kwls.size(); i++) {
        System.out.println(kwls.elementAt(i).toString());
      }
    }

    System.exit(0);
  };
  
  /**
   * Create a keyword list loader.  No keyword list is loaded.
   */
  public KeywordListLoader() {
    super(new BorderLayout());
    kwTable = new KeywordTable();
	 init();
  }
  
  /**
   * Create a keyword list loader.  A keyword list is loaded.
   *
   * @param path is the file name of the keyword file to display.
   */
  public KeywordListLoader(String path) {
    super(new BorderLayout());
    kwTable = new KeywordTable(path);
	 init();
  };

  /**
   * Build the panel
   */
  private void init() {

    JPanel bp = new JPanel();
    editorPanel = new KeywordListEditor(kwTable);
	 // In read-only mode, edits made in the loader never rewrite the loaded file. They stay in
	 // kwTable, which is available through getKeywordTable.
	 editorPanel.setReadOnly(true);
    add(editorPanel, BorderLayout.CENTER);
    openButton = new JButton(openItem);
    openButton.addActionListener(this);
    bp.add(openButton);
    add(bp, BorderLayout.SOUTH);
  }

  /**
   * Method to handle actionEvents.
   */
  public void actionPerformed(ActionEvent e) {
    // This reference comparison holds because the button's label, and so its action command, is
    // openItem itself.
    if (e.getActionCommand() == openItem)
      openFile();
   }

  /**
   * Get a file chooser
   *
   * @return a JFileChooser.
   */
  private JFileChooser getFileChooser() {
    if (fileChooser == null) {
      DFSDataModel.getDataModel();
      String dir = PropertyDB.getInstance().getProperty("KEYWORDLIST_DIR");
		// Unlike KeywordListEditorFrame, this passes the property value through
		// DirUtils.convertAbsoluteDir before building the chooser.
		dir = DirUtils.convertAbsoluteDir(dir);
		fileChooser = new SwingFileChooser(dir);
    } else {
      fileChooser.rescanCurrentDirectory();
    }
    return fileChooser;
  }

  /**
   * Get the KeywordTable used by this editor.
   * 
   * @return a KeywordTable instance being used by the editor.  Any change
   *    to the keyword list is also made to the KeywordTable.
   */
  public KeywordTable getKeywordTable() {
	 return kwTable;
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

          // readFile fires a data change, so the editor panel redraws. Rows that parsed are kept
          // even when an error is reported.
          if (!kwTable.readFile(filePath))
            userMessage("Errors reading: "+filePath);

        }
      }
	}

  /**
   * User message method.  This method can be overridden to replace the
   * default user message method, which is to display a JOptionPane.
   */
  public void userMessage(String s) {
	 JOptionPane.showMessageDialog(this, s);
  }
  
}
