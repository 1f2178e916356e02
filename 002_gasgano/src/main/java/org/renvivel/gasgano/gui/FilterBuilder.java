package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.gasgano.datamodel.ExprFilter;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.ExpressionTable;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;

/**
 * A class for building file filters (KeywordExpression) with the expression builder.
 */

public class FilterBuilder extends JDialog implements ActionListener,ListSelectionListener{

    private ExpressionBuilder exprBuilder = null;
    private JScrollPane tableView = null;
    private JTable table = null;
    private JSplitPane mainPane = null;
    private JPanel lowerPanel = null;
    private JPanel exprPanel = null;
    private KeywordExpression selectedExpression;
    /**
     * -1 means no row is selected; every handler keeps this in step with selectedExpression.
     */
    private int selectedIdx = -1;
    private KeywordExpression emptyExpr;

    private JButton selectExpr = null;
    private JButton deleteExpr = null;
    private JButton copyExpr = null;
    private JButton cancelExpr = null;


    private ExpressionTable exprTable = null;


    /** Test and simple GUI for the FilterBuilder */
    public static void main (String args[]) {
	String path = null;
	if (args.length < 1) {
	    System.out.println("usage: <path to rule table>");
	    System.exit(0);
	}
	else
	    path = args[0];
	
	ExpressionTable table = ExpressionTable.readFile(path);
	if (table == null) {
	    System.out.println("Failed to read/locate: " + path + " starting with an empty table.");
	    table = new ExpressionTable(path);
	}
	
	// The dialog is modal, so show() blocks until OK or Cancel disposes it, and the line after it
	// prints the final choice.
	// The expression editors open beside this hidden owner, below the builder.
	Frame frame = new Frame();
	frame.setLocation(350, 300);
	FilterBuilder builder = new FilterBuilder(frame,"Filter Builder :" +path, true, table);
	builder.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	builder.pack();
	builder.setLocation(100,300);
	builder.show();
	System.out.println("Selection: " + builder.getSelectedExpression());
	System.exit(0);
    }


    public KeywordExpression getSelectedExpression(){return selectedExpression;}

    /**
     * Returns null when nothing is selected, for example after Cancel.
     */
    public OBComponentFilter getSelectedFilter() {
        ExprFilter filter = null;
	if (selectedExpression != null) {
	    filter = new ExprFilter(this.getSelectedExpression());
	}
        return filter;
    }


    /** ctor for popup dialog, takes a Frame as parent.*/
    public FilterBuilder(java.awt.Frame frame, String title, boolean modal, ExpressionTable exprTable) {
	super(frame, title, modal);
	this.exprTable = exprTable;
	init(frame);
    }




    /**
     * This is the placeholder shown when nothing is selected. selectFirstFilter treats a lone row
     * whose text equals its defExpr as this default, so change the two together.
     */
    private KeywordExpression getEmptyExpression() {
	return new KeywordExpression(new EqKeywordExpr(new Keyword("KEYWORD",null),
							  new String("value")));
    }




    private void init(Frame frame) {

	emptyExpr = getEmptyExpression();

	//Expression panel

	exprPanel = new JPanel(new BorderLayout());
	exprPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

	table = new JTable(exprTable);
	table.getColumnModel().getColumn(0).setMinWidth(350);
	table.getColumnModel().getColumn(0).setPreferredWidth(350);

	ListSelectionModel selectionModel = table.getSelectionModel();
	if (selectionModel != null) {
	    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    selectionModel.addListSelectionListener(this);
	}

	tableView = new JScrollPane(table);
	tableView.setPreferredSize(new Dimension(600,150));

	exprBuilder = new ExpressionBuilder(frame);
	exprBuilder.setPreferredSize(new Dimension(800,150));
	exprBuilder.setBorder(new BevelBorder(BevelBorder.RAISED));

	selectExpr = new JButton("OK");
	selectExpr.addActionListener(this);

	copyExpr = new JButton("Duplicate");
	copyExpr.addActionListener(this);

	deleteExpr = new JButton("Delete");
	deleteExpr.addActionListener(this);

	cancelExpr = new JButton("Cancel");
	cancelExpr.addActionListener(this);

	lowerPanel = new JPanel();

	lowerPanel.add(selectExpr);
	lowerPanel.add(copyExpr);
	lowerPanel.add(deleteExpr);
	lowerPanel.add(cancelExpr);

	getContentPane().add(tableView, BorderLayout.NORTH);
	getContentPane().add(exprBuilder, BorderLayout.CENTER);
	getContentPane().add(lowerPanel, BorderLayout.SOUTH);

	updateButtons(false);
    }



    public void valueChanged(ListSelectionEvent e) {
	int newIdx = -1;
	// Intermediate events during a drag are ignored; only the settled selection is acted on.
	if (e != null && !e.getValueIsAdjusting()) {
	    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	    if (lsm.isSelectionEmpty())
		newIdx = -1;
	    else
		newIdx = lsm.getMinSelectionIndex();
	    // a table row selection was made
	    // commit any pending edits
	    commitEdits();
	    // commitEdits ran before these fields change, so edits in the builder are stored on the
	    // previously selected row, not the new one.
	    if (newIdx < 0) {
		selectedExpression = null;
		selectedIdx = -1;
	    }
	    else {
		selectedExpression = exprTable.elementAt(newIdx);
		selectedIdx = newIdx;
	    }

	    updateButtons(selectedExpression != null);
	    displayExpression(selectedExpression);
	}
    }


    /** Enable/disable OK/Copy/Delete buttons depending on
	selection or not selection and other table rules. */
    private void updateButtons(boolean isSelection) {
	selectExpr.setEnabled(isSelection);
	copyExpr.setEnabled(isSelection);
	deleteExpr.setEnabled(isSelection);
	// OK stays enabled on an empty table so that the builder's content can be added as the first
	// row.
	selectExpr.setEnabled(isSelection || exprTable.getRowCount() == 0);
    }



    private void commitEdits() {
	KeywordExpression newExpr = exprBuilder.getKeywordExpression();

	if ((selectedExpression != null) && (newExpr != null)) {
	    // Edits are compared by their text, so a change that leaves toString() the same is not
	    // stored.
	    boolean changed = !newExpr.toString().equals(selectedExpression.toString());

	    if (changed) {
		int newIdx = selectedIdx;
		exprTable.replaceElement(selectedExpression, newExpr);
		selectedIdx = newIdx;
		// The row is re-read by index so that selectedExpression is the object the table now
		// holds.
		selectedExpression = exprTable.elementAt(selectedIdx);
	    }
	}
    }


    /**
     * A failed save only shows a message; the table in memory keeps the change.
     */
    private void writeFile() {
	try {
	    exprTable.writeFile();
	}
	catch (IOException ioe) {
	    userMessage("Error saving file: " + exprTable.getTablePath());
	}
    }



    /** Handler for Select, Delete, Copy and Cancel buttons. */
    public void actionPerformed(ActionEvent e) {
	// write the file after each button change, cancel button writes nothing
	if (e.getSource() == selectExpr) {
	    // With an empty table, the builder's content becomes row 0, if it holds an expression.
	    if (exprTable.getRowCount() == 0) {
		// there is nothing in the table and so there is an implied edit
		selectedExpression = exprBuilder.getKeywordExpression();
		if (selectedExpression != null) {
		    exprTable.addElement(selectedExpression);
		    selectedIdx = 0;
		}
	    }
	    else
		commitEdits();

	    writeFile();
	    // The dialog closes only if the builder holds an expression; otherwise it stays open.
	    if (exprBuilder.getKeywordExpression() != null) {
		selectedExpression = exprTable.elementAt(selectedIdx);
		setSelectedRow(selectedIdx);
		displayExpression(selectedExpression);
		setVisible(false);
		dispose();
	    }
	    else {
		userMessage("Error, no expression found in builder.");
	    }
	}

	else if (e.getSource() == deleteExpr) {
	    if (selectedExpression != null) {
		int idx = selectedIdx;
		exprTable.removeElement(selectedExpression);
		writeFile();
		// pick the "next" expression, or if there is none, go backward
		selectedIdx = idx;
		// Keep the same index if a row now sits there, otherwise step back to the new last row.
		// For example, deleting row 2 of 3 selects row 1, and deleting the only row gives -1.
		if (selectedIdx >= exprTable.getRowCount())
		    selectedIdx = exprTable.getRowCount() - 1;
		if (selectedIdx >= 0)
		    selectedExpression = exprTable.elementAt(selectedIdx);
		else {
		    // there are no more elements
		    selectedExpression = null;
		    selectedIdx = -1;
		}
		
		setSelectedRow(selectedIdx);
		displayExpression(selectedExpression);
	    }
	    else
		userMessage("No expression selected to delete");
	}

	else if (e.getSource() == copyExpr) {
	    if (selectedExpression != null) {
		// Pending edits in the builder go to the selected row first. The duplicate of that row is
		// appended at the end and becomes the selection.
		commitEdits();
		selectedExpression = selectedExpression.copy();
		exprTable.addElement(selectedExpression);
		writeFile();
		selectedIdx = exprTable.getRowCount() - 1;
		setSelectedRow(selectedIdx);
		displayExpression(selectedExpression);
	    }
	    else
		userMessage("No expression selected to copy");
	}

	else if (e.getSource() == cancelExpr) {
	    // Cancel writes nothing, but rows already deleted or duplicated were saved when their
	    // buttons were pressed.
	    selectedExpression = null;
	    selectedIdx = -1;
	    table.clearSelection();
	    this.setVisible(false);
	    this.dispose();
	}
    }


    /**
     * Out-of-range rows, such as -1 after the table empties, are ignored.
     */
    private void setSelectedRow(final int row) {
	// update the J Table after other Gui has updated then scroll to the
	// selected row to prevent a jump in the scroller
	
	if (row >= 0 && row < table.getRowCount()) {
	    // Changing the selection model fires valueChanged, which commits edits and redisplays, so
	    // it runs after the current event has finished.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    table.getSelectionModel().setSelectionInterval(row, row);
		    Rectangle rect = table.getCellRect(row, 0, false);
		    table.scrollRectToVisible(rect);
		}
	    });
	}
    }


    /** Send expression to the ExpressionBuilder for display. */
    private void displayExpression(KeywordExpression expr) {
	// The builder is never handed null; the placeholder stands in.
	if (expr == null  || expr.getExpressionTree() == null)
	    exprBuilder.setKeywordExpression(emptyExpr);
	else
	    exprBuilder.setKeywordExpression(expr);
    }



    public void userMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }


    public void setVisible(boolean trigger) {
	// When the dialog is shown with rows but no selection, row 0 is selected later. Until that
	// deferred selection fires valueChanged, selectedExpression is still null, so the placeholder
	// shows.
	if (trigger && selectedIdx < 0 && exprTable.getRowCount() > 0) {
	    selectedIdx = 0;
	    setSelectedRow(selectedIdx);
	    displayExpression(selectedExpression);
	}
	super.setVisible(trigger);
    }



    /** Select the first filter unless the table is empty or holds
	only the default expression. */

    public void selectFirstFilter() {
	String defExpr = "(KEYWORD = \"value\")";

	if (exprTable.getRowCount() == 0)
	    return;
	else if (exprTable.getRowCount() == 1 &&
		 ((String) exprTable.getValueAt(0, 1)).equals(defExpr))
	    return;
	else {
	    // Pending edits go to the old selection first. Only the fields move to row 0; the table's
	    // selection model is not changed.
	    commitEdits();
	    selectedIdx = 0;
	    selectedExpression = exprTable.elementAt(selectedIdx);
	    updateButtons(selectedExpression != null);
	    displayExpression(selectedExpression);
	}
    }





}
