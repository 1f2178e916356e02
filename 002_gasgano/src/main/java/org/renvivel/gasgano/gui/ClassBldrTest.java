package org.renvivel.gasgano.gui;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.datamodel.gui.FitsTableModel;
import org.renvivel.gasgano.keyword.RuleTable;

// Classification Builder Test Driver
// Runs a classification builder and also displays fits files.
public class ClassBldrTest implements ActionListener {

  /**
   * Holds the FitsFileWindow of every open FITS window. A window is removed when it closes, so
   * Reclassify and the cascade offset count only open windows.
   */
  private Vector        fitsFiles  = new Vector();
  private ClassificationBuilder  classBldr = null;
  private RuleTable     rt         = null;
  /**
   * Starts in the working directory. addFile moves it to the parent of the last chosen file, so
   * the next dialog opens there.
   */
  private String        filePromptDir  = new String(".");


  /**
   * Needs exactly the rule table path as the first argument. Without it, the usage line is printed
   * and the program exits with status 0.
   */
  public static void main(String argv[]) {

    String tablePath=null;

    if (argv.length < 1) {
      System.out.println("usage: <path to rule table>");
      System.exit(0);
    }
    else {
      tablePath = argv[0];
    }
    new ClassBldrTest(tablePath);
  }

  public ClassBldrTest(String tablePath) {
    // try to get the rule table. If the file does not exist, use an empty table.
    boolean useEmptyTable = false;
    // After this block rt is never null. An unreadable table is replaced by an empty one built
    // from the same path.
    rt = RuleTable.readFile(tablePath);
    if (rt == null) {
      rt = new RuleTable(tablePath);
      useEmptyTable = true;
    }

    // The builder and every FitsFileWindow use this same RuleTable instance. Rule edits in the
    // builder are therefore seen by Reclassify without reloading.
    classBldr = new ClassificationBuilder(rt);
    classBldr.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) { System.exit(0); }
      }
    );
    classBldr.pack();
    classBldr.setSize(800,800);
    classBldr.setLocation(100,300);
    classBldr.setVisible(true);
    // Must run after the builder is built, because setMenuBar replaces the File menu the builder
    // installed for itself.
    addMenu();

    if (useEmptyTable == true) {
      // Shown after setVisible so the dialog has a visible parent frame.
      classBldr.userMessage("Failed to read/locate: "+tablePath+" starting with an empty table.");
    }
  }

  private void addMenu() {
    MenuBar mb = new MenuBar();
    Menu fileMenu = new Menu("File");
    MenuItem menuItem = null;

    // Menu labels double as the action commands tested in actionPerformed. Renaming one here needs
    // the same change there.
    menuItem = new MenuItem("Open Fits File");
    menuItem.addActionListener(this);
    fileMenu.add(menuItem);

    menuItem = new MenuItem("Reclassify");
    menuItem.addActionListener(this);
    fileMenu.add(menuItem);

    menuItem = new MenuItem("Quit");
    menuItem.addActionListener(this);
    fileMenu.add(menuItem);

    mb.add(fileMenu);

    classBldr.setMenuBar(mb);
  }

  // To add a file, user is asked to select via the file chooser.
  // The file is then shown in the Table Viewer for browsing.
  private void addFile() {

    String          filename;
    boolean         badfile=true;
    JFileChooser fc   = new SwingFileChooser(filePromptDir);

    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);

    fc.setDialogTitle("Select FITS file");
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    fc.setApproveButtonText("Load");

    // The dialog is shown again only when the chosen file is rejected. Cancel, a null selection or
    // a successful load end the loop.
    do {
      if (fc.showOpenDialog(classBldr) == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        if (f != null) {
          filename = f.getPath();
          filePromptDir = fc.getSelectedFile().getParent();
          boolean retry = true;
          // Only the suffix is checked, and case matters, so "a.FITS" is rejected.
          if (!(filename.endsWith(".fits") || filename.endsWith(".tfits"))) {
            classBldr.userMessage("Selected file is not a FITS File");
          }
          else {

            // Read the Fits File into memory and classify
            FitsFileWindow fitsWindow = new FitsFileWindow(filename, rt);

            // next, we do a sanity check - is the file a valid fits file (status 3)?
            if (fitsWindow.getFitsFile().getStatus() == 3) {
              fitsFiles.addElement(fitsWindow);
              retry = false;  // valid fits file - don't ask for another
              fitsWindow.pack();
              fitsWindow.setSize(1060,380);
              // Windows cascade by list size: the first opens at (130,130), the second at
              // (210,210).
              fitsWindow.setLocation(50+80*fitsFiles.size(),50+80*fitsFiles.size());
              fitsWindow.setVisible(true);
            }
            else {
              classBldr.userMessage("Invalid FITS File: " + filename);
            }
          }
          if (retry == false)
            badfile = false;
        }
        else
          badfile = false; // failsafe in case we got a pathological condition
      }
      else {
        badfile = false;  // cancelled fits selection
      }
    } while (badfile == true);
  }


  /**
   * Re-runs classification on every open window against the current rule table and refreshes each
   * title.
   */
  private void reclassify() {
    FitsFileWindow   win;
    Enumeration      e = fitsFiles.elements();

    while (e.hasMoreElements()) {
      win = (FitsFileWindow) e.nextElement();
      if (win != null)
        win.classify(rt);
    }
  }


  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand() == "Quit") {
      System.exit(0);
    }
    else if (e.getActionCommand() == "Open Fits File") {
      addFile();
    }
    else if (e.getActionCommand() == "Reclassify") {
      reclassify();
    }
  }


  /** Specialisation of JFrame to display the content of fits files */
  class FitsFileWindow extends JFrame implements WindowListener {

    private FitsFile ffile = null;
    private String   fileAddress = null;

    /**
     * ffile must be assigned before getDisplayComponent and setTitle, which both read it.
     */
    FitsFileWindow(String fileaddress, RuleTable rt) {
      super(fileaddress);
      fileAddress = fileaddress;
      ffile = new FitsFile(fileAddress, rt, null);

      getContentPane().add(getDisplayComponent());
      setTitle();
      addWindowListener(this);
    }

    /** returns a display component to show the fits file */
    public JComponent getDisplayComponent() {

      // Records whether this method loaded the header itself. Only a header loaded here is freed
      // afterwards.
      boolean tempLoad = false;

      // load the header data if needed and remove the keyword structure
      // from memory afterwards.
      // If the headers are already read, don't bother but remember to free up again.
      if (ffile.headerInMemory()) {
        tempLoad = false;
      }
      else {
        tempLoad = true;
        ffile.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions());
      }
      ffile.getKeyword("ORIGFILE");

      // create the display node
      // we pass in the path to this fits file so we can find the actual
      // file later
      FitsFileDisplay fitsDisplay =
        new FitsFileDisplay(fileAddress, new FitsTableModel(ffile));

      if (tempLoad == true) {
        ffile.freeHeaderMemory();
      }
      return(fitsDisplay);
    }


    FitsFile getFitsFile() { return ffile; }

    private void setTitle() { // rename the JFrame using the classifcation
      this.setTitle(fileAddress + ": " + ffile.getClassification());
    }

    void classify(RuleTable rt) {
      ffile.classify(ClassBldrTest.this.rt);
      setTitle();
    }

    public void windowOpened(WindowEvent e) {}
    /**
     * The frame is disposed, as the JFrame default would only hide it. Dropping it from fitsFiles
     * keeps Reclassify from touching it.
     */
    public void windowClosing(WindowEvent e) { fitsFiles.removeElement(this); dispose(); }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
  }

}
