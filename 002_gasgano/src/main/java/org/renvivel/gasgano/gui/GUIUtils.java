/*
 * Static helpers shared by the GUI classes. Icon paths are built from one classpath prefix, and
 * several of them are loaded into shared JLabels when the class is first used. Window bounds are
 * stored as "x,y,width,height" text by rectToString and read back by stringToRect. runCommandInGui
 * runs an external command under a wait cursor and reports unexpected return codes through the
 * dialog helpers below it.
 */
package org.renvivel.gasgano.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.renvivel.gasgano.tools.Exec;

/**
 * A class containing a collection of static utility methods relevant to GUIs.
 */

public class GUIUtils {

    public static Color dataBaseColor = new Color(0.1f,0.3f,0.1f);
   
    /**
     * The leading slash makes Class.getResource resolve these paths from the classpath root rather
     * than relative to this package.
     */
    private static final String iconbase =
	"/org/renvivel/gasgano/gui/icons/";

    public static final String dataGif = iconbase + "data.gif";
    public static final String redGif = iconbase + "redfits.gif";
    public static final String rawGif = iconbase + "rawfits.gif";
    public static final String tfitsGif = iconbase + "tfits.gif";
    public static final String hrglasGif = iconbase + "ib_hourglas.gif";
    public static final String readGif = iconbase + "readfits.gif";
    public static final String videoGif = iconbase + "video.gif";
    public static final String documentGif = iconbase + "document.gif";
    public static final String disknavGif = iconbase + "kdisknav.gif";


    public static final String gasganoGif = iconbase + "Gasgano2.gif";
    public static final String podraceJpg = iconbase + "podrace_bg.jpg";

    public static final String obNodeIcon = iconbase + "obFolder.gif";
    public static final String interNodeIcon =iconbase + "interFolder.gif";
    public static final String defaultNodeIcon = iconbase + "folder.gif";
    public static final String programNodeIcon = iconbase + "pgFolder.gif";
    public static final String telNodeIcon = iconbase + "telFolder.gif";

    // define files as ImageLabels
    public static JLabel obLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(obNodeIcon)), JLabel.CENTER);
    /**
     * Each label is one shared instance. A Swing component can have only one parent, so adding one
     * of these labels to a second container removes it from the first.
     */
    public static JLabel interLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(interNodeIcon)), JLabel.CENTER);
    public static JLabel defaultLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(defaultNodeIcon)), JLabel.CENTER);
    public static JLabel programLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(programNodeIcon)), JLabel.CENTER);
    public static JLabel telLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(telNodeIcon)), JLabel.CENTER);
    public static JLabel dataLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(dataGif)), JLabel.CENTER);
    public static JLabel redLabel =
	new JLabel(new ImageIcon(GUIUtils.class.getResource(redGif)), JLabel.CENTER);



    public static final JLabel gasgLabel1 = 
			new JLabel(new ImageIcon(GUIUtils.class.getResource("/org/renvivel/gasgano/gui/icons/gasgano.gif")));

    public static final JLabel gasgLabel2 = 
			new JLabel(new ImageIcon(GUIUtils.class.getResource(gasganoGif)));

    public static final JLabel gasgLabel3 = 
			new JLabel(new ImageIcon(GUIUtils.class.getResource("/org/renvivel/gasgano/gui/icons/bg.esologo.gif")));


    /**
     * Parses the form written by rectToString. Example: "10,20,300,200" gives comma positions 2, 5
     * and 9, which yield Rectangle(10,20,300,200).
     */
    public static Rectangle stringToRect(String str) {
	Rectangle rect = null;

	int xIdx = str.indexOf(",");
	int yIdx = str.indexOf(",", xIdx+1);
	int wIdx = str.indexOf(",", yIdx+1);

	// With fewer than three commas the method returns null. A non-numeric field, or a fourth comma
	// (as in "1,2,3,4,5", where the last field is "4,5"), throws NumberFormatException instead.
	if (xIdx != -1 && yIdx != -1 && wIdx != -1) {
	    int x = Integer.parseInt(str.substring(0, xIdx));
	    int y = Integer.parseInt(str.substring(xIdx+1, yIdx));
	    int winWidth = Integer.parseInt(str.substring(yIdx+1,wIdx));
	    int winHeight = Integer.parseInt(str.substring(wIdx+1,str.length()));
	    return new Rectangle(x, y, winWidth, winHeight);
	}
	else
	    return rect;
    }


    /**
     * Inverse of stringToRect. A null rectangle gives a null string rather than an exception.
     */
    public static String rectToString(Rectangle rect) {
	String res = null;

	if (rect == null)
	    return res;
	return new String(rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
    }




    /**
     * Runs the command synchronously on the calling thread and returns its value. Any value other
     * than allowableErrorReturn is reported, including 0 when a nonzero value is the allowed one.
     * For example, with allowableErrorReturn 0 and a return of 2, a dialog shows the command as
     * formatted by Exec.cleverProcessCommand, and stderr gets the raw command.
     */
    public static int runCommandInGui(Component comp, String cmd, int allowableErrorReturn) {
	// run the command with a wait cursor, report unexpected return values
	int rtnValue = 0;
	// The component's current cursor is kept so that it can be restored after the wait cursor.
	Cursor cursor = comp.getCursor();
	Cursor hglasCursor = new Cursor(Cursor.WAIT_CURSOR);
	comp.setCursor(hglasCursor);
	rtnValue = Exec.runCommand(cmd);

	comp.setCursor(cursor);

	if (rtnValue != allowableErrorReturn) {
	    userMessage(comp, "Error: "+ rtnValue +" running command:\n" +
		Exec.cleverProcessCommand(cmd));
	    System.err.println("Error: "+ rtnValue +" running command:\n" + cmd + "\n");
	}

	return rtnValue;
    }


    public static void userMessage(Component comp, Object message) {
	JOptionPane.showMessageDialog(comp, message);
    }

    public static void userMessage(Component comp, String title, Object message) {
	JOptionPane.showMessageDialog(comp, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void userError(Component comp, Object message) {
	JOptionPane.showMessageDialog(comp, message, "Error", JOptionPane.ERROR_MESSAGE);
    }



    // utility method:  returns the iconbase directory
    public static String getIconbase() {
        return iconbase;
    }

    // ---------------------------------------------------------------------------
    /**
     * a method to center a frame relative to another component.
     */
    public static void center(Component container, JFrame dialog) {
        dialog.setLocationRelativeTo(container);
    }


    // ---------------------------------------------------------------------------
    /**
     * end editing the cell in the JTable if one is in the process of being completed.
     */
    public static void stopEditing(JTable table) {
	// JTable reports -1 for both indices when no cell is being edited, so the bounds test skips
	// that case and any stale index.
	final int row = table.getEditingRow();
	final int col = table.getEditingColumn();
	if ((row >= 0) && (row < table.getRowCount()) && (col >= 0) && (col < table.getColumnCount())) {
	    TableCellEditor editor = table.getCellEditor(row, col);
	    // Commits the editor's value into the table. The editor may decline if the value is
	    // invalid; its boolean result is ignored here.
	    editor.stopCellEditing();
	}
    }
  


}
