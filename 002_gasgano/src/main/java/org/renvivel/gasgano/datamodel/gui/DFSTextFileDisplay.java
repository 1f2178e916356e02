package org.renvivel.gasgano.datamodel.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A panel for displaying text files in a nice scrolling panel.
 *
 */

public class DFSTextFileDisplay extends JPanel {

    /**
     * Both are shared by all instances. A Swing component has only one parent, so adding the
     * scroll pane to a new panel takes it away from the previous one.
     */
    static JEditorPane editorPane = new JEditorPane("text/html", "");
    static JScrollPane scrollPane = new JScrollPane();

// test main
    public static void main(String[]args) {
	JFrame frame=new JFrame();

	JPanel panel=new JPanel(new BorderLayout());

	StringBuffer tempStr =new StringBuffer("lkdfjldskfjgdlkfjgldkfgjldkfjglkdfjgldkfjg\n");


	// Doubling 8 times gives 256 copies of the line.
	for (int i=0;i<8;i++)
	    tempStr.append(tempStr.toString());

	String tmp=new String(tempStr.toString());
	DFSTextFileDisplay myText= new DFSTextFileDisplay("test display",tmp);

	panel.add(myText,"East");

	frame.addWindowListener(
	    new WindowAdapter() {
		    public void windowClosing(WindowEvent we) {
			System.exit(0);
		    }
		});

	frame.getContentPane().add(panel);

	frame.pack();
	frame.setLocation(300,300);
	frame.setSize(600,600);
	frame.setVisible(true);
	}

    /**
     * Constructs a panel with a label containing the name of the text
     * file, and sroll panes to display the text file.
     *
     * @param name       name of the text file displayed
     * @param dataStr    actual data to be displayed
     */
    public DFSTextFileDisplay(String name,String dataStr) {
	// Make a panel that contains a big text area
	super(new BorderLayout());

	JPanel pLabel=new JPanel();

	setBorder(new EmptyBorder(2,5,2,2));

	pLabel.add(new JLabel(name));
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);


	add(pLabel,BorderLayout.NORTH);

	// Text mentioning both recipe and instrument is shown as highlighted HTML
	if(dataStr.indexOf("recipe")==-1  || dataStr.indexOf("instrument")==-1 ) {
	    JTextArea info=new JTextArea(dataStr);
	    info.setEditable(false);
	    // Starts the view at the top of the text.
	    info.setCaretPosition(0);
	    scrollPane.setViewportView(info);
	    add(scrollPane,BorderLayout.CENTER);
	}else {
	    editorPane.setText(htmlizeData(dataStr));
	    editorPane.setEditable(false); // Prevent user from typing text!
	    editorPane.setMaximumSize(new Dimension(600,600));
	    editorPane.setPreferredSize(new Dimension(400,600));
	    editorPane.setMinimumSize(new Dimension(400,600));

	    scrollPane.setViewportView(editorPane);
	    add(scrollPane,BorderLayout.CENTER);
	    editorPane.setCaretPosition(0);
	}
    }


    private String htmlizeData(String dataStr) {
	int index = 0, index2=0;
	StringBuffer td=new StringBuffer();
	td.insert(0,"<html>\n<head>\n</head>\n<body>\n");
	for (int i=0;i<dataStr.length();i++)
	    if(dataStr.charAt(i)=='\n')
		td.append("<br>");
	    else
		td.append(dataStr.charAt(i));

	td.append("\n</body>");
	// Let's bold the word recipe
	index=td.toString().indexOf("recipe");
	// Only the first "recipe" is bolded. </b> goes in first at index + 6, so index still points at
	// the word: "recipe" at 40 gets </b> at 46 and <b> at 40.
	if(index != -1) {
	    // Insert </b> after recipe
	    td.insert(index + 6,"</b>");
	    // Insert <b> before recipe
	    td.insert(index, "<b>");
	    //Highlight the word instrument
	    int index3=td.toString().indexOf("instrument");
	    if(index3 !=-1) {
		td.insert(index3 + 10,"</b>");
		td.insert(index3, "<b>");
		// Let's highlight the lines between <br> and {
		index2=td.toString().indexOf("<br>",index3);
		if(index2 !=-1)
		    td.insert(index2 + 4, "<font color=#FF0000>");
		//Let's highlight the text between {}
		index2=td.toString().indexOf('{', index2);
		if (index2 !=-1) {
		    td.insert(index2, "</font>");
		    // + 8 skips the 7 characters of "</font>" plus the '{', so blue starts just after the
		    // brace.
		    td.insert(index2 + 8, "<font color=#0000FF>");
		    // Without a '}' after the '{' the blue runs to the end of the text, and the
		    // second brace is not looked for.
		    index2=td.toString().indexOf('}',index2);
		    if (index2 !=-1) {
			td.insert(index2, "</font>");
			index2=td.toString().indexOf('{',index2);
		    }
		    if (index2 !=-1) {
			// + 1 starts orange just after the second '{'.
			td.insert(index2 + 1, "<font color=#FF8800>");
			index2=td.toString().indexOf('}',index2);
			// Without a '}' after it the orange runs to the end of the text.
			if (index2 !=-1)
			    td.insert(index2, "</font>");
		    }
		}
	    }
	}
	return td.toString();
    }
}
