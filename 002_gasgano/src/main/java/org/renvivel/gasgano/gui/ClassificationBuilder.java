package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;

/** Main GUI for building the classification rules.
 *
 */
public class ClassificationBuilder extends JFrame implements ActionListener,
                                                                   ListSelectionListener {
  /**
   * These labels are also the action commands matched in actionPerformed. Changing a label changes
   * the matching.
   */
  private static final String importLabel = "Append other rule file";
  private static final String quitLabel   = "Dismiss";

  /* ==================== */
  /* Components.          */
  /* ==================== */

  // The keyword expression builder, which will be part of the rulePanel.
  private ExpressionBuilder exprBuilder;
  private JScrollPane       tableView;
  private JTable            table;
  private JSplitPane        mainPane;
  private JPanel            lowerPanel;
  private JPanel            rulePanel;

  private JFileChooser      fileChooser;

  /**
   * Defaults to false, so Dismiss only hides the frame. main sets it to true.
   */
  private boolean           exitOnDismiss = false;
  /**
   * This is the same object stored in ruleTable, so Replace edits the table entry in place.
   */
  private ClassificationRule selectedRule;

  private JButton            addRule;
  private JButton            deleteRule;
  private JButton            saveRule;
  private JButton            cancelRule;
  private JButton            dismissPanel;
  private JButton            moveUp;
  private JButton            moveDown;
  // text entry fields for the instrument and classification part of the rule.
  private JTextField         instrumentEntry;
  private JTextField         classificationEntry;

  private RuleTable          ruleTable;  // The model for the table.
  /**
   * Row of the last accepted selection, or -1 before any. It is used to restore the row when the
   * user keeps unsaved edits, and as the starting row for Move Up/Down.
   */
  private int                previousSelectionIndex = -1;
  // to prevent recursion with listniners:
  private boolean            selectionCancelled    = false;

  /**
   * The color used for background
   */
  private static Color rulePanelColor = org.renvivel.gasgano.gui.ExpressionBuilder.getDefaultPanelColor();


  /* ==================== */

  /** The main program creates a JFrame which holds the main GUI */
  public static void main(String argv[]) {

    String tablePath=null;
    if (argv.length < 1) {
      System.out.println("usage: <path to rule table>");
      System.exit(0);
    }
    else {
      tablePath = argv[0];
    }
    // try to get the rule table. If the file does not exist, use an empty table.
    RuleTable rt = RuleTable.readFile(tablePath);
    if (rt == null) {
      System.out.println("Failed to read/locate: "+tablePath+" starting with an empty table.");
      rt = new RuleTable(tablePath);
    }

    ClassificationBuilder cb = new ClassificationBuilder(rt);
    cb.setExitOnDismiss(true);   // for our test driver. Dismiss exits the program
    cb.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) { System.exit(0); }
      }
    );
    cb.pack();
    cb.setSize(780,640);
    cb.setLocation(100,300);
    cb.setVisible(true);
  }


  /**
   * ruleTable must not be null; its path is read for the title before anything else.
   */
  public ClassificationBuilder(RuleTable ruleTable) {

    super("Classification Rule Builder: "+ruleTable.getTablePath());
    this.ruleTable = ruleTable;  // Model is set in initialization.

    // all else is done in the initialise method
    init();
  }


  // Intialising the member data.
  private void init() {
    JPanel controlPanel;

    mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT); // to separate table from panel

    rulePanel = new JPanel(new BorderLayout());
    rulePanel.setBackground(rulePanelColor);
    rulePanel.setBorder(new LineBorder(Color.DARK_GRAY,2));

    lowerPanel = new JPanel(new BorderLayout()); // to separate table from panel
    lowerPanel.setBackground(rulePanelColor);
    //
    // The table, which needs a model and a selection listener.
    //
    table = new JTable(ruleTable);    // table is model based
    //explicitly set widths to minima and large column to preferred size:
    table.getColumnModel().getColumn(0).setMinWidth(7);
    // Columns 0 and 1 get 7 pixels and column 2 gets 350. The model must therefore have at least
    // three columns, or getColumn throws.
    table.getColumnModel().getColumn(0).setPreferredWidth(7);
    table.getColumnModel().getColumn(1).setMinWidth(7);
    table.getColumnModel().getColumn(1).setPreferredWidth(7);
    table.getColumnModel().getColumn(2).setMinWidth(350);
    table.getColumnModel().getColumn(2).setPreferredWidth(350);
    //
    // single selection, with this frame listening for selection changes.
    //
    ListSelectionModel modelSelection;
    modelSelection = table.getSelectionModel();
    // setting the event listeners
    if (modelSelection != null) {
      // Single selection makes getMinSelectionIndex the one selected row.
      modelSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      modelSelection.addListSelectionListener(this);
    }
    // scrollpane for table
    tableView = new JScrollPane(table);
    tableView.setPreferredSize(new Dimension(600,500));
    tableView.setMinimumSize(new Dimension(100,100));
    mainPane.setTopComponent(tableView);
    //
    // Now compose the button panel and the definition panel.
    //
    JPanel defP = new JPanel(new GridLayout(2,2));
    defP.setBackground(rulePanelColor);
    defP.add(new JLabel("Instrument: ", SwingConstants.RIGHT));
    instrumentEntry = new JTextField(20);
    defP.add(instrumentEntry);
    defP.add(new JLabel("Classification: ", SwingConstants.RIGHT));
    classificationEntry = new JTextField(20);
    defP.add(classificationEntry);
    rulePanel.add(defP, BorderLayout.NORTH);

    exprBuilder = new ExpressionBuilder(this);

    rulePanel.add(exprBuilder, BorderLayout.CENTER);
    controlPanel = new JPanel();
        
    addRule = new JButton("Add Rule to table");
    addRule.addActionListener(this);
    deleteRule = new JButton("Delete Selected Rule");
    deleteRule.addActionListener(this);
    saveRule = new JButton("Replace Selected Rule");
    saveRule.addActionListener(this);
    cancelRule = new JButton("Reset Displayed Rule");
    cancelRule.addActionListener(this);
    moveUp = new JButton("Move Up");
    moveUp.addActionListener(this);
    moveDown = new JButton("Move Down");
    moveDown.addActionListener(this);
    controlPanel.add(moveUp);
    controlPanel.add(moveDown);
    controlPanel.add(addRule);
    controlPanel.add(deleteRule);
    controlPanel.add(saveRule);
    controlPanel.add(cancelRule);
    lowerPanel.add(controlPanel,BorderLayout.SOUTH);
    lowerPanel.add(rulePanel,BorderLayout.CENTER);
    mainPane.setBottomComponent(lowerPanel);
    //
    // Now put the parts together.
    //
    getContentPane().add(mainPane, BorderLayout.CENTER);
    addMenu();

    // Starts with nothing selected. displayRule(null) shows the placeholder expression and
    // disables the rule buttons.
    selectedRule = null;
    displayRule(selectedRule);
  }

  //
  /** Allows to change the rule table seen in the GUI
   */
  public void setRuleTable(RuleTable ruleTable) {
    this.setTitle("Classification Rule Builder: "+ruleTable.getTablePath());
    this.ruleTable = ruleTable;  // Model is set in initialization.
    // init builds the views anew, so the old ones go first.
    getContentPane().remove(mainPane);
    // all else is done in the initialise method
    init();
    pack();

  }  

  private void addMenu() {
    MenuBar mb = new MenuBar();
    MenuItem mi = null;
    Menu file = new Menu("File");
    mi = new MenuItem(importLabel);
    mi.addActionListener(this);
    file.add(mi);
    mi = new MenuItem(quitLabel);
    mi.addActionListener(this);
    file.add(mi);
    mb.add(file);
    this.setMenuBar(mb);
  }

  // See interface description. Takes care of the list selections.
  public void valueChanged(ListSelectionEvent e) {
    if (e == null) return;

    // Events fired while a selection is still adjusting are ignored.
    if (!e.getValueIsAdjusting()) {
      // Swallows exactly one event: the one caused by the programmatic reselection below.
      if (selectionCancelled) {
        selectionCancelled = false;
        return;
      }
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
      // An empty selection clears the display without asking about unsaved edits.
      if (lsm.isSelectionEmpty()) {
        // nothing should be shown
        selectedRule = null;
        displayRule(selectedRule);
      }
      else {
        if (cancelChanges() == false) {
          // the selection was cancelled.
          selectionCancelled = true;
          // Puts back the previous row. The flag set above stops this change from prompting again.
          lsm.setSelectionInterval(previousSelectionIndex, previousSelectionIndex);
        }
        else {
          // Get the list index of the row that has been clicked.
          int selectedIndex = lsm.getMinSelectionIndex();
          previousSelectionIndex = selectedIndex;
          // Assumes table row order equals ruleTable order; no sorter is installed.
          selectedRule = ruleTable.elementAt(selectedIndex);
          displayRule(selectedRule);
        }
      }
    }
  }


  /** Checks whether a selected rule has changed since it was selected.
      returns true if the change is confirmed to be cancelled (i.e. no save is desired).
   */
  private boolean cancelChanges() {
    // Returns true when nothing is selected, when the editor has no expression, when the editor
    // matches the selected rule (ClassificationRule.equals), or when the user confirms the
    // discard.
    boolean cancelAction = true;

    if (selectedRule != null) {
      // get what is in the GUI and compare to selectedRule which should be
      // the rule "as selected".
      if (exprBuilder.getKeywordExpression() != null) {
        ClassificationRule testRule = new ClassificationRule();
        testRule.setClassification(classificationEntry.getText());
        testRule.setInstrument(instrumentEntry.getText());
        testRule.setRule(exprBuilder.getKeywordExpression());
        if (!selectedRule.equals(testRule)) {
          int confirmation =JOptionPane.showConfirmDialog(
                                                          this, "There are unsaved changes in the selected rule.\n"
                                                          +"OK to discard changes to " +testRule.getInstrument()
                                                          +" rule \""+testRule.getClassification() +"\" ?", "Warning", JOptionPane.OK_CANCEL_OPTION);
          if (confirmation != JOptionPane.OK_OPTION) {
            cancelAction = false;
          }
        }
      }
    }

    return cancelAction;
  }

  // Take action on a button hit
  // Save: if a selection has been made, replace the chosen element.
  // Add:  append a new rule at the end of the table and select it.
  // Delete: remove the selected rule and select the next one.
  // Reset: redisplay the selected rule.
  
  public void actionPerformed(ActionEvent e) {
    int index;
    KeywordExpression expression;
    ListSelectionModel lsel = table.getSelectionModel();
    
    if (e.getSource() == saveRule) {
      if (selectedRule != null) {
        // get the parts in the definition panel
        String classification = classificationEntry.getText();
        // Empty fields are rejected before anything in the rule is changed.
        if ((classification == null) || (classification.length() < 1)) {userMessage("Classification field is empty"); return;}
        String instrument = instrumentEntry.getText();
        if ((instrument == null) || (instrument.length() < 1)) {userMessage("Instrument field is empty"); return;}
        expression = exprBuilder.getKeywordExpression();
        if (expression != null) {
          // Fields are written into the table entry, the file is saved, then the rule is put back
          // in its row, which files it under its instrument and tells the view the data changed;
          // the row is selected again.
          selectedRule.setClassification(classification);
          selectedRule.setInstrument(instrument);
          selectedRule.setRule(expression);
          saveFile();
          index = previousSelectionIndex;
          ruleTable.setElementAt(selectedRule, index);
          lsel.setSelectionInterval(index, index);
        }
        else {
          userMessage("Expression not saved.");
        }
      }
      else {
        userMessage("No rule selected to replace");
      }
    }
    
    
    else if (e.getSource() == addRule) {
      // get the classification and instrument string parts from
      // the entry fields, the expression part from the editor
      String classification = classificationEntry.getText();
      if ((classification == null) || (classification.length() < 1)) {userMessage("Classification field is empty"); return;}
      String instrument = instrumentEntry.getText();
      if ((instrument == null) || (instrument.length() < 1)) {userMessage("Instrument field is empty"); return;}
      expression = exprBuilder.getKeywordExpression();
      if (expression != null) {
        ClassificationRule newRule = new ClassificationRule();
        newRule.setClassification(classification);
        newRule.setInstrument(instrument);
        newRule.setRule(expression);
        ruleTable.addElement(newRule);
        saveFile();
        // now select the new rule and show it
        table.clearSelection();
        // The new rule is appended, so it is the last row: with 5 rows, row 4 is selected.
        index = ruleTable.getRowCount()-1;
        if (index >= 0) {
          lsel.setSelectionInterval(index, index);
        }
        else {
          lsel.clearSelection();
        }
        displayRule(newRule);
      }
      else {
        userMessage("Expression not saved.");
      }
    }
    else if (e.getSource() == deleteRule) {
      if (selectedRule != null) {
        // Captured before removal so the neighbouring row can be chosen.
        index = lsel.getMinSelectionIndex();
        ruleTable.removeElement(selectedRule);
        saveFile();  // re-save the table
        // select the next rule if there else the penultimate
        if (index < ruleTable.getRowCount()){
          // Clearing first sets selectedRule to null, so the deleted rule is not compared against
          // the editor when the next row is selected.
          table.clearSelection();
          if (index >= 0) {
            lsel.setSelectionInterval(index, index);
          }
          else {
            lsel.clearSelection();
          }
        }
        else {
          table.clearSelection();
          if (index > 0) {
            lsel.setSelectionInterval(index-1, index-1);
          }
          else {
            lsel.clearSelection();
          }
        }
      }
      else {
        userMessage("No rules selected to delete");
      }
    }
    else if (e.getSource() == cancelRule) {
      // redisplay the currently selected rule (undoes any changes to the definition)
      displayRule(selectedRule);
    }
    else if ((e.getActionCommand() == quitLabel) || (e.getSource() == dismissPanel)) {
      setVisible(false);
      if (isExitOnDismiss()) System.exit(0);
    }
    else if (e.getSource() == moveUp) {
      if (selectedRule != null) {
        // Unsaved edits are confirmed before moving; declining aborts the move.
        if (cancelChanges() == false) return;
        if (ruleTable.moveElementUp(selectedRule)) {
          saveFile();
          // previousSelectionIndex is the rule's row before the move, so the moved rule is now at
          // index-1.
          index = previousSelectionIndex;
          if (index > 0) {
            lsel.setSelectionInterval(index-1, index-1);
            table.scrollRectToVisible(table.getCellRect(index-1, 0, true));
          }
          else {
            lsel.clearSelection();
          }
        }
      }
      else {
        userMessage("No rule selected to move");
      }
    }
    else if (e.getSource() == moveDown) {
      if (selectedRule != null) {
        if (cancelChanges() == false) return;
        if (ruleTable.moveElementDown(selectedRule)) {
          saveFile();
          index = previousSelectionIndex;
          // Runs only when moveElementDown reports a move; the rule is then at index+1.
          lsel.setSelectionInterval(index+1, index+1);
          table.scrollRectToVisible(table.getCellRect(index+1, 0, true));
        }
      }
      else {
        userMessage("No rule selected to move");
      }
    }
    else if (e.getActionCommand() == importLabel) {
      importFile();
    }
  }
  /**
   * Display the selected rule in the rule panel, or clears the display
   * if the parameter is null. Also enables or disables buttons.
   */
  private void displayRule(ClassificationRule rule) {
    // A rule without an expression tree is shown like no rule: empty fields and the placeholder
    // expression.
    if ((rule != null) && (rule.getRule().getExpressionTree() != null)) {
      classificationEntry.setText(rule.getClassification());
      instrumentEntry.setText(rule.getInstrument());
      exprBuilder.setKeywordExpression(rule.getRule());
    }
    else {
      classificationEntry.setText("");
      instrumentEntry.setText("");
      // a simple new expression is set as a basis for user input (need to
      // do this because display methods for initial expression do not work otherwise)
      KeywordExpression newRule = new KeywordExpression(new EqKeywordExpr(new Keyword("KEYWORD", null),
                                                                          new String("value")));
      exprBuilder.setKeywordExpression(newRule);
      
    }
    // Delete and the move buttons follow the argument. Replace follows selectedRule, because it
    // edits that table entry.
    deleteRule.setEnabled(rule != null);
    moveUp.setEnabled(rule != null);
    moveDown.setEnabled(rule != null);
    saveRule.setEnabled(selectedRule != null);
  }

  /**
   * Display a message in a separate frame.
   * Maybe replace this by a more elaborate display with non-modal messages.
   */
  public void userMessage(String theMessage) {
    JOptionPane.showMessageDialog(this,theMessage);
  }  

  /**
   * Import a file to the rules: Cancel option leaves the active file untouched.
   */

  private void importFile() {
    String dir   = null;
    try {
      File f   = new File(ruleTable.getTablePath());
      dir = f.getParent();
    } catch (Exception e) {
      System.out.println(e);
      System.out.println("rules file in preferences not correct");
    }
    // File.getParent returns null for a bare file name, so the user home directory is used
    // instead.
    if(dir == null) dir = System.getProperties().getProperty("user.home");
    // The chooser is created once and reused, so this start directory only applies to the first
    // import.
    if (fileChooser == null) {
      fileChooser = new SwingFileChooser(dir);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setApproveButtonText("Append");
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setDialogTitle("Select rule file to be appended");
    }
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      
      File file = fileChooser.getSelectedFile();
      // Rules from the chosen file are appended to the current table, which is then saved to its
      // own path.
      ruleTable.importFile(file.toString());
      saveFile();
    }
  }

  /**
   * A write failure is only reported. The in-memory table keeps its changes.
   */
  private void saveFile() {
    try {
      ruleTable.writeFile();
    }
    catch (IOException E) {
      userMessage("Error saving file: "+ruleTable.getTablePath());
    }
  }

  /**
   * Getter for debugging method.
   * @return the exitOnDismiss
   */
  public boolean isExitOnDismiss() {
    return this.exitOnDismiss;
  }

  /**
   * Set the system exit on dismiss.
   * Note that setting this to true, will cause System.exit(0) on the action dismiss (see method actionPerformed)
   * 
   * @param exitOnDismiss the exitOnDismiss to set
   */
  public void setExitOnDismiss(boolean exitOnDismiss) {
    this.exitOnDismiss = exitOnDismiss;
  }
}
