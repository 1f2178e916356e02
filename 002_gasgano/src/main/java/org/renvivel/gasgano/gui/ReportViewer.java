/*
 * Runs a report into a temporary text file, shows that file read-only in a scrollable text area,
 * and lets the user print it, save a copy, change the font or quit. The constructor writes the
 * report under a progress dialog and records column offsets from the report. It then loads the
 * file into the text area and builds the menu. Every menu action works from the same temporary
 * file named in fileName. Printing sends each line through printString, which places tab-separated
 * fields at the stored column offsets and wraps them at the page width.
 */
package org.renvivel.gasgano.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.Report;
import org.renvivel.gasgano.tools.TestReport;

public class ReportViewer extends JFrame implements ActionListener {
  /**
   * Path of the temporary report file. It is set once in the constructor, then read for display,
   * printing and saving, and deleted on Quit.
   */
  private String fileName;
  private JTextArea ta;
  /**
   * Shared by the text area and the print graphics. It comes from PRINT_FONT or defaults to
   * 5-point plain Dialog, and the font chooser replaces it.
   */
  private Font printerFont = null;
  /**
   * Running column offsets in characters, one per report column. They are set only when the report
   * succeeds; while this is null, printString puts every field at the left margin.
   */
  private int[] columnWidths = null;

  /**
   * These labels are both the menu item texts and the action commands that actionPerformed
   * compares against to pick a branch.
   */
  final static private String selectFontLabel = "Select Font";
  final static private String saveAsLabel = "Save As...";
  final static private String quitLabel = "Quit";
  final static private String printLabel = "Print";

  /**
   * Standalone demo that shows a TestReport; closing its window exits the JVM.
   */
  static public void main(String args[]) {
    ReportViewer appFrame = new ReportViewer("Test Report",
                                             new TestReport());
    appFrame.pack();
    appFrame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {System.exit(0);}});
    appFrame.setSize(1100, 500);
    appFrame.setLocation(100, 300);
    appFrame.setVisible(true);

  }

  /**
   * Turns per-column widths into running totals, adding two characters of gap after each column.
   * For example, {5, 10} becomes {7, 19}, and entry i is where the field after column i starts.
   */
  private void setColumnWidths(int[] firstColumnWidths)
  {
      columnWidths = new int[firstColumnWidths.length];

      int i;
      int acc = 0;
      for (i = 0; i < firstColumnWidths.length; i++) {
          acc += firstColumnWidths[i] + 2;
          columnWidths[i] = acc;
      }
  }
  /**
   * Writes the report, shows any error, and then loads the file into the text area even after an
   * error, so a partial report is still shown.
   */
  public ReportViewer(String windowTitle, Report repObj) {
    super( windowTitle );

    String errorString = null;
    int colon;

    Random generator = new Random();
    // The name carries a random int, which may be negative, as in "/tmp/dfsreport-42".
    fileName = new String("/tmp/dfsreport" + generator.nextInt());

    DFSDataModel.getDataModel();
    String prop = null;
    // PRINT_FONT has the form "name:size", so "Monospaced:8" gives 8-point plain Monospaced. The
    // part after the colon must parse as an int, and a value without a colon throws from
    // substring.
    if ((prop = PropertyDB.getInstance().getProperty("PRINT_FONT")) != null) {
        colon = prop.indexOf(':');
        printerFont = new Font(prop.substring(0, colon),
                               Font.PLAIN,
                               Integer.parseInt(prop.substring(colon + 1, prop.length())));
        
    }
    else
        printerFont = new Font("Dialog", Font.PLAIN, 5);

    PrintWriter aPrintWriter = null;
    try {
        FileWriter fw = new FileWriter(fileName);
        // The report object writes into this auto-flushing writer, which goes to the temporary
        // file.
        aPrintWriter = new PrintWriter(fw, true);
        repObj.setPrintWriter(aPrintWriter);

        ReportRunner runner = new ReportRunner(repObj);
        ReportDialog rd = new ReportDialog(this, "Report",
                                           "Generating Report...", true, runner);
        // After run returns, the dialog tells whether the user cancelled and the runner tells
        // whether generation succeeded.
        rd.run();

        if (rd.cancelSelected())
            errorString = new String("Report cancelled.");
        else {
            // On failure columnWidths stays null, so printing falls back to the margin for every
            // field.
            if (! runner.reportStatus())
                errorString = new String("Error generating report.");
            else
                setColumnWidths(repObj.getColumnWidths());

            aPrintWriter.flush();
            aPrintWriter.close();
        }
    }
    catch (IOException ioe) {
        // Nothing is thrown on; the message is shown after the try finishes.
        errorString = new String("Error generating report: " + ioe.toString());
    }
    finally {
        // Closed on a cancel too.
        if (aPrintWriter != null)
            aPrintWriter.close();
    }

    if (errorString != null)
        JOptionPane.showMessageDialog(this, errorString);

    BufferedReader br = null;
    try {
        br = new BufferedReader(new FileReader(fileName));
    
        StringBuffer s = new StringBuffer();
        String aLine = "";
        // Each line is prefixed with a newline, so the displayed text begins with an empty line.
        while((aLine = br.readLine()) != null)
            s.append('\n' + aLine);

        ta = new JTextArea(s.toString()); 
        ta.setFont(printerFont);
        ta.setEditable(false);
        getContentPane().add(new JScrollPane(ta));
    }
    catch (OutOfMemoryError ome) {
      JOptionPane.showMessageDialog(this, "Error reading file: " + fileName +
				    "\n the file is too large for display.");
    }
    catch (IOException ioe)
    {
      JOptionPane.showMessageDialog(this, "Error reading file: " + fileName);
    }
    finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          // nothing to do
        }
      }
    }

    setupMenu();
  }

  /**
   * Builds a File menu with Print, Save As and Quit, and an Options menu with Select Font, all
   * handled by this frame's actionPerformed.
   */
  private void setupMenu()
  {
      MenuBar mb = new MenuBar();
      Menu fileMenu = new Menu("File");
      MenuItem myItem = new MenuItem(printLabel);
      myItem.addActionListener(this);
      fileMenu.add(myItem);
    
      myItem = new MenuItem(saveAsLabel);
      myItem.addActionListener(this);
      fileMenu.add(myItem);
    
      myItem = new MenuItem(quitLabel);
      myItem.addActionListener(this);
      fileMenu.add(myItem);
      mb.add(fileMenu);
    
      Menu editMenu = new Menu("Options");
      myItem = new MenuItem(selectFontLabel);
      myItem.addActionListener(this);
      editMenu.add(myItem);

      mb.add(editMenu);
      setMenuBar(mb);
  }

  public void actionPerformed ( ActionEvent e )
  {
      // Quit deletes the temporary file, warns when the delete fails or is refused, and then hides
      // the window.
      if (e.getActionCommand() == quitLabel)
      { 
          File f = new File(fileName);
          boolean success = true;
          try {
	      success = f.delete();
          }
          catch (SecurityException se) {
              success = false;
          }
          if (! success) 
              JOptionPane.showMessageDialog(this, "Failed to delete temporary report file:\n" + fileName);
	  setVisible(false); 
      }
      else if (e.getActionCommand() == saveAsLabel)
      {
          // Save As copies the temporary file to the chosen path; a cancelled chooser leaves
          // location null and nothing is written.
          JFileChooser fc = new SwingFileChooser();
          fc.setDialogTitle("Enter report file name");
          fc.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
          fc.setMultiSelectionEnabled(false);

          String location = null;
          if (fc.showSaveDialog(this) == 
              JFileChooser.APPROVE_OPTION) 
              location = fc.getSelectedFile().getPath();

          if (location != null)
              if (saveFile(location))
                  JOptionPane.showMessageDialog(this,
                                                "Report saved to: " + location);
      }
      else if (e.getActionCommand() == printLabel)
      {
          // Landscape and the built-in destination name are the defaults; PRINT_ORIENTATION and
          // PRINTER_NAME override them.
          Properties pp = new Properties();
          String orientation = new String("landscape");
          String destination = new String("ppbla3");

          DFSDataModel.getDataModel();
          String prop = null;
          // Only the value "P" selects portrait; any other value keeps landscape.
          if ((prop = PropertyDB.getInstance().getProperty("PRINT_ORIENTATION")) != null) 
              if (prop.equals("P"))
                  orientation = "portrait";
              else
                  orientation = "landscape";

          if ((prop = PropertyDB.getInstance().getProperty("PRINTER_NAME")) != null) 
              destination = prop;

          pp.put("awt.print.numCopies", "1");
          pp.put("awt.print.paperSize", "A4");
          pp.put("awt.print.destination", "printer");
          pp.put("awt.print.orientation", orientation);
          pp.put("awt.print.printer", destination);

          PrintJob pj = getToolkit().getPrintJob(this,
                                                 "Fits File Report",
                                                 pp);

          BufferedReader br = null;
          // getPrintJob returns null when the user cancels the print dialog, and then nothing is
          // printed.
          if (pj != null) {
              Graphics pg = pj.getGraphics();
        
              if (pg != null) {
                  pg.setFont(printerFont);
        
                  int dx = 64;
                  int dy = 64;
          
                  // Line height is ascent plus descent, and the width of 'X' serves as the fixed
                  // character width for all horizontal placement.
                  dy = pg.getFontMetrics().getAscent() +
                      pg.getFontMetrics().getDescent();
                  dx = pg.getFontMetrics().charWidth('X');
        
                  int currentLine = 0;
                  try {
                      br = new BufferedReader(new FileReader(fileName));
	  
                      String aLine = "";
                      // currentLine is raised before each line is drawn, so the first report line
                      // lands at row 3, that is y = 3 * dy.
                      currentLine = 2;
                      int pageNumber = 1;
	  
                      int maxY = pj.getPageDimension().height;
                      int maxX = pj.getPageDimension().width - dx;
	  
                      while ((aLine = br.readLine()) != null) {
                          currentLine++;
                          // A new page starts when the line plus four rows of bottom margin would
                          // pass the page height. With dy = 10 and maxY = 800, rows up to 76 fit,
                          // and row 77 gives 810, which is more than 800.
                          if ((currentLine + 4) * dy > maxY) {
                              pageNumber++;
                              pg.dispose();
                              pg = pj.getGraphics();
	      
                              pg.setFont(printerFont);
                              // On a new page the header is drawn at row 4 and the pending line at
                              // row 6.
                              currentLine = 6;
                              printString("Page: " + pageNumber, pg, 4*dy, dx, dy, maxX, -1);
                          }
                          // printString returns how many rows it used; the loop already adds one
                          // per line, so only the extra wrapped rows are added here.
                          currentLine += printString(aLine, pg, currentLine*dy, dx, dy, maxX, -1) - 1;
                      }
                  }
                  catch (IOException ioe)  {
                      JOptionPane.showMessageDialog(this, "Error reading file: " + fileName);
                  }
                  finally {
                      if (br != null) {
                          try {
                              br.close();
                          } catch (IOException ioe) {
                              // nothing to do
                          }
                      }
                  }
	  
                  // Releases the last page's graphics before the job is ended.
                  pg.dispose();
              }
              pj.end();
          }
      }
      else if (e.getActionCommand() == selectFontLabel) {
          // Choosing OK applies the new font to the text area at once and to any later printing.
          FontChooser fc = new FontChooser(printerFont);
          int selOption = JOptionPane.showConfirmDialog(this,
                                                        fc,
                                                        "Edit fonts",
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.PLAIN_MESSAGE);
          if (selOption == JOptionPane.OK_OPTION)
          {
              printerFont = fc.getNewFont();
              ta.setFont(printerFont);
              ta.repaint();
          }
      }
  }

  // Draws a tab separated line, wrapping it at maxX; returns the number of lines used.
  private int printString(String s, Graphics pg, int currentPosition,
                          int dx, int dy, int maxX, int previousColumn)
  {
      // Splits s at tabs. Each field is drawn at the offset of the column after previousColumn,
      // and previousColumn then advances by one per field.
      int numberOfLines = 1;
      int i = 0;
      String aLine = null;
      int nextTab;

      do {
          nextTab = s.indexOf('\t', i);
          try {
              if (nextTab == -1)
                  aLine = s.substring(i);
              else
                  aLine = s.substring(i, nextTab);
          }
          catch (StringIndexOutOfBoundsException sioobe) {
              aLine = null;
          }

          // previousColumn is the column index of the field before this one, and -1 puts the first
          // field at the 30-pixel margin.
          if (aLine != null) {
              // previousColumn is the column index of the field before; -1 puts the first field at the
              // 30-pixel margin. For example, with dx = 6 and columnWidths {7, 12}, the second
              // field starts at 30 + 42 = 72 and the third at 30 + 72 = 102.
              int startDrawingAt = 30;
              if ((previousColumn >= 0) && (columnWidths != null)) { 
                  if (previousColumn < columnWidths.length)
                      startDrawingAt += columnWidths[previousColumn] * dx;
              }

              // The field does not fit before maxX, so it is cut at a space at or before the last
              // character position that fits.
              if (startDrawingAt + dx * aLine.length() > maxX) {
                  // Too large for this line. Format it.
                  int last = (maxX - startDrawingAt) / dx;
                  // The character at the cut is left out of the next line only when it is the
                  // space the line breaks at.
                  int skip = 1;
                  // Clamps the cut to the field's last character.
                  if (last >= aLine.length()) {
                      last = aLine.length() - 1;
          
                  }
      
                  // Example: with maxX = 400, a start of 30 and dx = 6, last is 61. If the nearest
                  // space is at 55, characters 0 to 54 are drawn and the rest resumes at 56. With
                  // no space, 61 characters are drawn and the rest resumes at 61.
                  if (last > 0) {
                      int firstGuess = last;
                      for (; last > 0; last = last - 1) {
                          if (aLine.charAt(last) == ' '){
                              break;
                          }
                      }
          
                      if (last == 0) { // no space found. Print what fits into the line
                          last = firstGuess;
                          skip = 0;
                      }
                  }

                  pg.drawString(aLine.substring(0, last), startDrawingAt, currentPosition);
                  // The remainder is drawn one row lower with the same previousColumn, so wrapped
                  // text stays in this field's column.
                  if (i + last + skip < s.length()) 
                      numberOfLines += printString(s.substring(i+last+skip), pg, currentPosition+dy,
                                                   dx, dy, maxX, previousColumn);
                  // The recursive call received the rest of s, including any later fields with the
                  // same previousColumn, so this loop stops here.
                  return numberOfLines;
              }
              else    
                  pg.drawString(aLine, startDrawingAt, currentPosition);
          }
          // When nextTab is -1, i becomes 0, but the loop ends here anyway.
          i = nextTab + 1;
          previousColumn++;
      }
      while (nextTab != -1);
      
      return numberOfLines;
  }
  
  /**
   * Returns one slot per tab plus one. Each tab stores the running pixel width up to it, measured
   * in 'X' widths from the previous tab position, and the last slot stays 0. For example,
   * "ab\tc\td" with an 'X' width of 6 gives {12, 24, 0}.
   */
  private int[] setupColumns(String aString, FontMetrics fm)
  {
      int numberOfTabs = 1;
      int[] columns = null;
      int i = 0;

      for (i = 0; i < aString.length(); i++)
          if (aString.charAt(i) == '\t')
              numberOfTabs++;

      int previousCol = 0;
      int nextCol = 0;
      int firstNonTab = 0;
      columns = new int[numberOfTabs];
      i = 0;
      int acc = 0;

      for (i = 0; i < aString.length(); i++) {
          if (aString.charAt(i) == '\t') {
              int len = fm.stringWidth("X") * (i - firstNonTab);
              columns[previousCol] = acc + len;
              acc += len;
              previousCol++;
              firstNonTab = i;
          }
      }

      return columns;
  }

  /**
   * Copies the temporary report line by line to file, so line endings follow the platform. It
   * returns false for a null name, or after showing a message on an IOException.
   */
  boolean saveFile(String file)
  {
      boolean returnValue = true;

      if (file == null)
          return false;

      try {
          FileWriter fw = new FileWriter(file);
          PrintWriter pw = new PrintWriter(fw);
          FileReader fr = new FileReader(fileName);
          BufferedReader br = new BufferedReader(fr);

          for (String aLine = br.readLine(); aLine != null; 
               aLine = br.readLine() ) {
              pw.println(aLine);
          }
     
          pw.flush();
          pw.close();
      }
      catch (IOException ioe) {
          returnValue = false;
          JOptionPane.showMessageDialog(this, "Error saving report: " +
                                        ioe.toString());
      }
      
      return returnValue;
  }
}
