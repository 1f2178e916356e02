package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.InstGroupTableModel;
import org.renvivel.gasgano.properties.PropertyTableModel;
import org.renvivel.gasgano.viewers.ExternalViewerFactory;

/**
 * This provides a sub-panel of the property dialog showing the settings
 *   that affect the way files are displayed in the main GUI.
 *   Displayed keywords, printer settings, the external viewers and the
 *   instrument specific grouping all have their place here.
 */
public class DisplayPanel extends PropertyEditorSubPanel
  implements ActionListener
{
  /**
   * The GasProp object that holds the properties edited by this panel.
   */
  private GasProp gpi;

  /**
   * @serial Text field for the path to the TFITS viewer command.
   */
  private JTextField tfitsToViewer;

  /**
   * @serial Text field for the path to the FITS viewer command.
   */
  private JTextField fitsToViewer;

  /**
   * @serial Text field for the path to the cube viewer command.
   */
  private JTextField cubeToViewer;

  /**
   * @serial Type of the TFITS viewer.
   */
  private JComboBox tfitsViewerType;

  /**
   * @serial Type of the FITS viewer.
   */
  private JComboBox fitsViewerType;

  /**
   * @serial Type of the cube viewer.
   */
  private JComboBox cubeViewerType;

  /**
   * @serial Text field specifying the name of printer to use.
   */
  private JTextField printJtf;

  /**
   * @serial JTable for displaying list of included keywords. 240x140
   */
  private JTable fsDispKeys;

  /**
    * JTable for displaying list of instrument-specific grouping info.  240x220
    */
  private JTable   instrTable ;
  /**
   * Model of instrTable, kept so loadProperties can reload it from a GasProp.
   */
  private InstGroupTableModel instrTableModel;
  /**
   * Insert and delete buttons for instrTable; actionPerformed tells them apart by identity.
   */
  private JButton instTableInsertRow ;
  private JButton instTableDeleteRow ;

  /**
   * @serial Table model for the table of displayed keywords.
   */
  private KeywordListAdaptor fsDispKeysModel;

  /**
   * @serial header for FileSystem keyword table.
   */
  private String fsHeaderLabel = new String("Filesystem - Displayed Keywords");


  /**
   * @serial Button to insert row in viewable keywords panel.
   */
  private JButton insertRow1;

  /**
   * @serial Button to delete row from viewable keywords panel.
   */
  private JButton deleteRow1;


  /**
   * brings up a dialog to chose a new font
   */
  private JButton fontChooser;

  /**
   * sets the short filename property
   */
  private JRadioButton shortName;

  /**
   * indicates if ra/dec conversion are to be prefered
   */
  private JRadioButton radecConversion;

  /**
   * indicates if mjd sorting is to be prefered
   */
  private  JRadioButton mjdSorting;

  /**
   * indicates if files are shown with their extension headers in the lists
   */
  private  JRadioButton showExtensions;


  /**
   * @serial Printer orientation selection.
   */
  private JComboBox printOrient;


  /**
   * orientation options.
   */
  private String[] orients = {"landscape","portrait"};

  /**
   * a label to test the currently selected font
   */
  private JLabel fontInUse;

  /**
   * the currently selected print font
   */
  private Font selectedFont;

  /**
   * the new 'Font' string for the GasProp if the user selected something
   * different than was there already
   */
  private String newFontProperty = null;



  /**
   * Constructor for the DisplayPanel object.
   *
   * @param gp  The GasProp object whose properties are shown and edited.
   */
  public DisplayPanel(GasProp gp) {
    super();
    JPanel gridPanel2 = new JPanel(new GridLayout(4,1));
    JPanel northEast  = new JPanel(new BorderLayout());
    JPanel northWest  = new JPanel(new BorderLayout());
    // One list of viewer types feeds all three combo boxes; each box still keeps its own
    // selection.
    final Vector viewerTypes = ExternalViewerFactory.getInstance().getViewerTypes();


    printOrient = new JComboBox(orients);

    printJtf = new JTextField(12);
    printJtf.addActionListener(this);

    tfitsToViewer = new JTextField(12);
    tfitsToViewer.setToolTipText("Path to viewer command");
    tfitsToViewer.addActionListener(this);

    tfitsViewerType = new JComboBox(viewerTypes);

    fitsToViewer   = new JTextField(12);
    fitsToViewer.setToolTipText("Path to viewer command");
    fitsToViewer.addActionListener(this);

    fitsViewerType = new JComboBox(viewerTypes);

    cubeToViewer = new JTextField(12);
    cubeToViewer.setToolTipText("Path to viewer command");
    cubeToViewer.addActionListener(this);

    cubeViewerType = new JComboBox(viewerTypes);

    insertRow1 = new JButton("Insert Row");
    insertRow1.setToolTipText("Left-click for insert below, right-click for insert above.");
    // A mouse listener is used instead of an action listener because the button pressed decides
    // where the row goes. Right inserts above the selection, left below; the two checks are
    // independent.
    insertRow1.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
          // right was clicked - put above
          insertBlankRow(fsDispKeys, false);
        }
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
          // left was clicked - put below
          insertBlankRow(fsDispKeys, true);
        }
      }
    });

    deleteRow1= new JButton("Delete Row");
    deleteRow1.setToolTipText("Delete selected row.");
    deleteRow1.addActionListener(this);

    fontChooser = new JButton("Choose new font");
    fontChooser.addActionListener(this);



    shortName = new JRadioButton("truncate filenames",  false);

    radecConversion = new JRadioButton("convert RA/DEC",  false);

    mjdSorting = new JRadioButton("sort by MJD",  false);

    showExtensions = new JRadioButton("show fits extensions",  false);

    showExtensions.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
            // The warning is shown only when the option is switched on, not when it is cleared.
            if (showExtensions.isSelected())
              showWarning("Display of FITS extension headers is only\npossible when viewing non-compressed FITS files.\nFITS file extension headers for compressed files\nwill not be displayed.");

          }
      }
    );
    fontInUse = new JLabel("Font Test");
    fontInUse.setFont(selectedFont);

    fsDispKeys = new JTable();
    fsDispKeys.setRowSelectionAllowed(true);
    fsDispKeys.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fsDispKeys.setPreferredScrollableViewportSize(new Dimension(240, 140));

    // This must run before loadProperties below, which uses instrTable and instrTableModel;
    // fsDispKeysModel must likewise exist by then.
    JPanel instrPanel = setupInstrumentGroupingPanel(gp);

    fsDispKeysModel = new KeywordListAdaptor(gp.fsDisplayColumns,fsHeaderLabel,true);


    fsDispKeys.setModel(fsDispKeysModel);
    // The editor is registered for the class of column 0, which is the class loadProperties and
    // restartRequired look up again.
    fsDispKeys.setDefaultEditor(fsDispKeys.getColumnClass(0), new PropertyCellEditor());

    loadProperties(gp);

    JPanel rightPanel         = new JPanel(new BorderLayout());
    JPanel leftPanel          = new JPanel(new BorderLayout());

    leftPanel.setBorder(new TitledBorder("Display Columns and Formats"));

    // Both grids have 15 rows. Labels in gridPanel5 line up row by row with the components added
    // to gridPanel6, so adds to the two must stay in the same order.
    JPanel gridPanel5  = new JPanel(new GridLayout(15,1));
    JPanel gridPanel6  = new JPanel(new GridLayout(15,1));
    JPanel ListKeysPan = new JPanel(new BorderLayout());
    JPanel dispKeysLab = new JPanel(new BorderLayout());
    JScrollPane dispSP = new JScrollPane(fsDispKeys);
    dispSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    JPanel listPanel          = new JPanel(new BorderLayout());
    listPanel.setBorder(new EmptyBorder(3,3,3,3));
    ListKeysPan.setBorder(new EmptyBorder(5,5,5,5));
    rightPanel.setBorder(new EmptyBorder(5,5,5,5));

    JPanel sideBySidePan      = new JPanel();
    sideBySidePan.add(insertRow1);
    sideBySidePan.add(deleteRow1);
    ListKeysPan.add(dispSP,   "Center");
    ListKeysPan.add(sideBySidePan,  "South");
    leftPanel.add(ListKeysPan,  "North");

    gridPanel2.add(shortName);
    gridPanel2.add(radecConversion);
    gridPanel2.add(mjdSorting);
    gridPanel2.add(showExtensions);
    gridPanel2.setBorder(new EmptyBorder(5,5,5,5));

    gridPanel5.add(new JLabel("Printer Settings"));
    gridPanel5.add(new JLabel("Printer Name:"));
    gridPanel5.add(new JLabel("Printer orientation"));
    gridPanel5.add(new JLabel("Printer Font:"));
    gridPanel5.add(new JLabel(""));
    gridPanel5.add(new JLabel(""));
    gridPanel5.add(new JLabel("External Viewers"));
    gridPanel5.add(new JLabel("Tfits Viewer:"));
    gridPanel5.add(new JLabel("Tfits Viewer Type:"));
    gridPanel5.add(new JLabel(""));
    gridPanel5.add(new JLabel("Fits Viewer:"));
    gridPanel5.add(new JLabel("Fits Viewer Type:"));
    gridPanel5.add(new JLabel(""));
    gridPanel5.add(new JLabel("Cube Viewer:"));
    gridPanel5.add(new JLabel("Cube Viewer Type:"));

    gridPanel6.add(new JLabel(""));
    gridPanel6.add(printJtf);
    gridPanel6.add(printOrient);
    gridPanel6.add(fontChooser);
    gridPanel6.add(fontInUse);
    gridPanel6.add(new JLabel(""));
    gridPanel6.add(new JLabel(""));
    gridPanel6.add(setupFileChooserPanel(tfitsToViewer, JFileChooser.FILES_ONLY));
    gridPanel6.add(tfitsViewerType);
    gridPanel6.add(new JLabel(""));
    gridPanel6.add(setupFileChooserPanel(fitsToViewer, JFileChooser.FILES_ONLY));
    gridPanel6.add(fitsViewerType);
    gridPanel6.add(new JLabel(""));
    gridPanel6.add(setupFileChooserPanel(cubeToViewer, JFileChooser.FILES_ONLY));
    gridPanel6.add(cubeViewerType);

    listPanel.add(gridPanel5, "West");
    listPanel.add(gridPanel6, "East");


    rightPanel.add(listPanel, "North");
    rightPanel.add(dispKeysLab,"Center");

    // The name passed here must equal the header label given to KeywordListAdaptor above.
    // JTable.getColumn throws IllegalArgumentException for an unknown identifier.
    fsDispKeys.getColumn(fsHeaderLabel).setResizable(false);

    setBorder(new EmptyBorder(3,3,3,3));
    setLayout(new BorderLayout());



    leftPanel.add(gridPanel2, "South");

    add(rightPanel, "East");
    add(leftPanel,  "West");
    add(instrPanel, "South") ;


  }

  /**
   * Builds the titled instrument grouping table with its insert and delete buttons, and sets
   * instrTable and instrTableModel as a side effect.
   */
  private JPanel setupInstrumentGroupingPanel(GasProp gp)
  {
      JPanel instrTableButtonPan = new JPanel() ;
      instrTable = new JTable() ;
      instrTableModel = new InstGroupTableModel(gp);
      instrTableModel.setDebug(isDebug());
      instrTable.setModel(instrTableModel);
      instrTable.setDefaultEditor(instrTable.getColumnClass(1), new PropertyCellEditor());
      instrTable.setCellSelectionEnabled(true);
      instrTable.setPreferredScrollableViewportSize(new Dimension(240, 220));

      // This relies on InstGroupTableModel naming a column "instrument"; otherwise getColumn
      // throws.
      TableColumn instcol = instrTable.getColumn("instrument");
      instcol.setMinWidth(30);
      instcol.setResizable(false);


      instTableInsertRow = new JButton("Insert Row");
      instTableInsertRow.addActionListener(this) ;

      instTableDeleteRow = new JButton("Delete Row");
      instTableDeleteRow.addActionListener(this) ;

      instrTableButtonPan.add(instTableInsertRow);
      instrTableButtonPan.add(instTableDeleteRow);

      String title = "Instrument Specific Grouping";
      // The title notes the filesystem-only scope when GasProp reports a safe environment.
      if (GasProp.isEnvironmentSafe())
        title += " (filesystem view only)";

      JPanel iPanel = new JPanel(new BorderLayout()) ;
      iPanel.setBorder(new TitledBorder(title));
      JScrollPane instrTablePanel = new JScrollPane(instrTable);
      instrTablePanel.setPreferredSize(new Dimension(100, 100));
      iPanel.add(instrTablePanel, "Center") ;
      iPanel.add(instrTableButtonPan, "South") ;

      return iPanel;

  }

  /**
   * Set the members of this DisplayPanel to the current properties in the gp_s argument.
   *
   * @param  gp_s  The GasProp object holding the properties that are to be loaded to this DisplayPanel.
   */
  @Override
  public void loadProperties(GasProp gp_s) {
    gpi = gp_s;
    // The keyword table shows the keyword list of the GasProp just loaded.
    fsDispKeysModel.setData(gpi.fsDisplayColumns);

    // drop any pending edit before the grouping table is reloaded
    TableCellEditor editor =    instrTable.getDefaultEditor(instrTable.getColumnClass(0));
    editor.cancelCellEditing();
    instrTableModel.loadProperties(gpi) ;

    // PRINT_FONT has the form "name:size"
    String ff = gpi.getProperty("PRINT_FONT");
    // PRINT_FONT must contain a colon with an integer after the first one; "Serif:12" gives name
    // "Serif" and size 12, and the style is plain.
    String fontName = ff.substring(0,ff.indexOf(":",0));
    String fontSize = ff.substring(ff.indexOf(":",0)+1,ff.length());
    selectedFont =  new Font(fontName,Font.PLAIN,Integer.parseInt(fontSize));
    printJtf.setText(gpi.getProperty("PRINTER_NAME"));
    // The listener is added once, though the constructor and every reload come here.
    printJtf.removeActionListener(this);
    printJtf.addActionListener(this);
    // "L" selects index 0 ("landscape") and "P" selects index 1 ("portrait"), matching the order
    // of orients. Any other value leaves the selection unchanged.
    if (gpi.getProperty("PRINT_ORIENTATION").equals("L")){
      printOrient.setSelectedIndex(0);
    }
    if (gpi.getProperty("PRINT_ORIENTATION").equals("P")){
      printOrient.setSelectedIndex(1);
    }

    tfitsToViewer.setText(gpi.getProperty("TFITS_TO_VIEWER"));
    tfitsViewerType.setSelectedItem(gpi.getProperty("TFITS_VIEWER_TYPE"));
    fitsToViewer.setText(gpi.getProperty("FITS_TO_VIEWER"));
    fitsViewerType.setSelectedItem(gpi.getProperty("FITS_VIEWER_TYPE"));
    cubeToViewer.setText(gpi.getProperty("CUBE_TO_VIEWER"));
    cubeViewerType.setSelectedItem(gpi.getProperty("CUBE_VIEWER_TYPE"));

    if (   gpi.getProperty("SHORT_FILENAME")   != null
        && gpi.getProperty("SHORT_FILENAME").equals("true"))
      shortName.setSelected(true);

    if (   gpi.getProperty("RADEC_CONVERSION") != null
    && gpi.getProperty("RADEC_CONVERSION").equals("true"))
      radecConversion.setSelected(true);

    if (    gpi.getProperty("MJD_SORTING")      !=null
         && gpi.getProperty("MJD_SORTING").equals("true"))
      mjdSorting.setSelected(true);

    if (    gpi.getProperty("SHOW_EXTENSIONS")      !=null
            && gpi.getProperty("SHOW_EXTENSIONS").equals("true"))
      showExtensions.setSelected(true);

  }

  /**
   * Save properties for the DisplayPanel into the GasProp.
   *   This method implements the 'applying' of changes, and if
   *   not restart is required, the changes will have immediate effect.
   *
   * @return  String warning message to user.
   */
  @Override
  public String saveProperties() {
    String s = null;
    // Commits an in-progress keyword edit before the blank entries below are cleaned up.
    GUIUtils.stopEditing(fsDispKeys);
    // Drops null, empty and "*INVALID*" keyword entries. The ii-- re-examines the slot, since
    // removal shifts the next element into it; for [a, "", "", b] both blanks go.
    for(int ii = 0; ii < gpi.fsDisplayColumns.size(); ii++)
      {
        if((gpi.fsDisplayColumns.elementAt(ii)) == null
           || ((gpi.fsDisplayColumns.elementAt(ii)).toString()).equals("")
           || ((gpi.fsDisplayColumns.elementAt(ii)).toString()).equals("*INVALID*"))
          {
            gpi.fsDisplayColumns.removeElementAt(ii);
            ii--;
          }
      }
    if (shortName.isSelected())
      gpi.put("SHORT_FILENAME", "true");
    else
      gpi.put("SHORT_FILENAME", "false");

    if (radecConversion.isSelected())
      gpi.put("RADEC_CONVERSION", "true");
    else
      gpi.put("RADEC_CONVERSION", "false");

    if (mjdSorting.isSelected())
      gpi.put("MJD_SORTING", "true");
    else
      gpi.put("MJD_SORTING", "false");

    if (showExtensions.isSelected())
      gpi.put("SHOW_EXTENSIONS", "true");
    else
      gpi.put("SHOW_EXTENSIONS", "false");

    gpi.put("TFITS_TO_VIEWER", tfitsToViewer.getText());
    // No selection is stored as an empty string rather than null.
    String tmp = (String)tfitsViewerType.getSelectedItem();
    if (tmp == null)tmp = "";
    gpi.put("TFITS_VIEWER_TYPE",tmp);

    gpi.put("FITS_TO_VIEWER", fitsToViewer.getText());
    tmp = (String)fitsViewerType.getSelectedItem();
    if (tmp == null)tmp = "";
    gpi.put("FITS_VIEWER_TYPE",tmp);

    gpi.put("CUBE_TO_VIEWER", cubeToViewer.getText());
    tmp = (String)cubeViewerType.getSelectedItem();
    if (tmp == null)tmp = "";
    gpi.put("CUBE_VIEWER_TYPE",tmp);

    gpi.put("PRINTER_NAME", printJtf.getText());
    // This is the reverse of the mapping in loadProperties: index 0 is "L", and anything else,
    // including no selection, is "P".
    tmp = printOrient.getSelectedIndex() == 0? "L":"P";
    gpi.put("PRINT_ORIENTATION",tmp);

    selectedFont = null;

    // PRINT_FONT is only written when a font was picked with OK, then cleared so a later save does
    // not rewrite it.
    if (newFontProperty != null)
      {
        gpi.put("PRINT_FONT",newFontProperty);
        newFontProperty = null;
      }


    // No warning is produced here; this always returns null.
    return s;
  }

  /**
   * Indicates whether or not any recent changes require a restart to take effect.
   *
   * @return  int  RELOAD_ON_SAVE means the files must be read again, NOACTION_ON_SAVE they need not.
   */
  @Override
  public int restartRequired() {

    // Commit the value still held by the default editor if the user
    // didn't stop the edit.
    TableCellEditor editor =  instrTable.getDefaultEditor(instrTable.getColumnClass(0));
    editor.stopCellEditing();

    // get rid of any useless entries like ""

    int i ;
    PropertyTableModel instTableModel;

    // instruments and instrumentGrouping are parallel vectors, so an entry with an empty
    // instrument name is removed from both at the same index to keep them aligned. The i--
    // rechecks the element shifted into slot i.
    for(i = 0; i < gpi.instruments.size(); i++)
      {
        if(((String) gpi.instruments.elementAt(i)).equals(""))
          {
            gpi.instruments.removeElementAt(i);
            gpi.instrumentGrouping.removeElementAt(i);
            instTableModel = (PropertyTableModel) instrTable.getModel() ;
            instTableModel.fireTableDataChanged() ;
            i--;
          }
      }

    // Any change to the grouping, in length or in any element, compared against the global
    // properties, means the files are read again.
    if (gpi.instrumentGrouping.size() != GasProp.getProperties().instrumentGrouping.size())
      return RELOAD_ON_SAVE ;

    for (i = 0 ; i < gpi.instrumentGrouping.size() ; i++ )
    {
      if (!gpi.instrumentGrouping.elementAt(i).equals(
          GasProp.getProperties().instrumentGrouping.elementAt(i)))
          return RELOAD_ON_SAVE ;
    }


    // A change to MJD sorting means the files are read again. Only a switch against a stored
    // "true" or "false" counts.
    if ( (mjdSorting.isSelected() &&
            (GasProp.getProperties().getProperty("MJD_SORTING").equals("false"))) ||
          (!mjdSorting.isSelected() &&
           (GasProp.getProperties().getProperty("MJD_SORTING").equals("true"))) )
            return RELOAD_ON_SAVE ;
    else
      return NOACTION_ON_SAVE;

  }

  /**
   * Fire up the font chooser component.
   */
  void fireFontChooser()
  {
    FontChooser fc = new FontChooser(selectedFont);
    int response = JOptionPane.showConfirmDialog(this, fc, "Edit fonts",
             JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (response == JOptionPane.OK_OPTION)
      {
        if (isDebug())
          System.out.println("selected Font is:"+fc.getNewFont().getName()+":"+
                                                fc.getNewFont().getSize());
        // Builds the "name:size" form that loadProperties parses, e.g. "Serif:12". Nothing changes
        // if the dialog is cancelled.
        newFontProperty = fc.getNewFont().getName()+":"+
                                                fc.getNewFont().getSize();
        fontInUse.setFont(fc.getNewFont());
        selectedFont = fc.getNewFont();

      }
  }


  /**
   * Insert a new blank row in the table.
   *
   * @param table  Table to modify.
   * @param after  If true, insert below selected row, otherwise above.
   */
  private void insertBlankRow(JTable table, boolean after) {
    // Any running edit is committed before rows shift under it.
    GUIUtils.stopEditing(table);

    int selRowFinal;
    if (table.getSelectedRow() < 0)
      selRowFinal = after ? table.getRowCount()-1 : 0;
    else
      selRowFinal = table.getSelectedRow();

    if (isDebug()) System.out.println("Insert selected row: " + selRowFinal + " after: " + after);

    // This branch handles insert above, and also insert below on an empty table. With no rows
    // selRowFinal is -1 from the line above, so the row count check below resets it to 0.
    if (!after || (table.getRowCount() == 0)) {
      TableModel m = table.getModel();
      if (m.getRowCount() == 0)
        selRowFinal = 0;
      if (m instanceof ListAdaptor)
        ((ListAdaptor)m).insertRow(selRowFinal, "");
      else if (m instanceof PropertyTableModel)
        ((PropertyTableModel)m).insertRow(selRowFinal);
      final int selRowCopy = selRowFinal;
      // select the inserted row once the table has been updated
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          table.clearSelection();
          table.setRowSelectionInterval(selRowCopy, selRowCopy);
        }
      });
    }
    else {
      // Insert below: with 3 rows and none selected, selRowFinal is 2, so the blank row goes in at
      // 3 and row 3 is selected.
      TableModel m = table.getModel();
      if (m instanceof ListAdaptor)
        ((ListAdaptor)m).insertRow(selRowFinal+1, "");
      else if (m instanceof PropertyTableModel)
        ((PropertyTableModel)m).insertRow(selRowFinal+1);
      final int selRowCopy = selRowFinal;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          table.clearSelection();
          table.setRowSelectionInterval(selRowCopy+1, selRowCopy+1);
        }
      });
    }

  }


  /**
   * Delete the selected row from the specified table.
   *
   * @param table  Table from which row is to be delete
   */
  private void deleteSelectedRow(final JTable table) {
    // Pending edits are committed before the selection is read, so the edit is not applied to a
    // row that shifts after removal.
    GUIUtils.stopEditing(table);

    final int selRow = table.getSelectedRow();
    if (selRow < 0) return;

    if (isDebug()) System.out.println("Delete selected row: " + selRow);

    TableModel m = table.getModel();
    if (m instanceof ListAdaptor)
      ((ListAdaptor)m).removeRow(selRow);
    else if (m instanceof PropertyTableModel)
      ((PropertyTableModel)m).removeRow(selRow);

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        table.clearSelection();
        // If the last row was deleted, the new last row is selected instead. For example, deleting
        // row 2 of 3 leaves 2 rows and selects row 1. An empty table leaves nothing selected.
        int rowToSelect = (table.getRowCount() <= selRow) ? table.getRowCount()-1 : selRow;
        if (rowToSelect >= 0)
          table.setRowSelectionInterval(rowToSelect, rowToSelect);
      }
    });
  }

  /**
   * This is where the different ActionEvents get handled, especially the delete rows.
   *
   * @param  ae  The ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == deleteRow1)
      deleteSelectedRow(fsDispKeys);
    else if (ae.getSource() == printJtf)
      gpi.put("PRINTER_NAME",printJtf.getText());
    else if (ae.getSource() == fontChooser)
      fireFontChooser();
    else if (ae.getSource() == instTableDeleteRow)
      deleteSelectedRow(instrTable);
    else if (ae.getSource() == instTableInsertRow)
      insertBlankRow(instrTable, true);
  }

  private void showWarning(String msg)
  {
    JOptionPane.showMessageDialog(this,msg,"Warning",JOptionPane.ERROR_MESSAGE);
  }

}
