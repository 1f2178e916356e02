package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A component to choose fonts and their respective attributes.
 * When this is created, attributes of the current
 * font are displayed (size, bold, italic).
 */

public class FontChooser extends JComponent implements ActionListener {

    /**
     * Only these sizes are offered. A default size not in this list leaves the combo on its first
     * item, and the first change to any control then applies that size.
     */
    private static final String[] sizes =
    {"3", "4", "6", "8", "10", "12", "14", "16", "18"};

    private JComboBox fontName = null;
    private JCheckBox fontBold;
    private JCheckBox fontItalic;
    private JComboBox fontSize = null;
    private JLabel previewLabel = null;
    private SimpleAttributeSet attributes = null;
    private Font newFont = null;



    //-------------------------------------------------------------------------
    /**
     * Create a new font chooser.
     */
    public FontChooser(Font defaultFont){

	super();

	this.setLayout(new BorderLayout());

	attributes = new SimpleAttributeSet();
	
	String fontNames[] = null;
	JPanel fontPanel = new JPanel();
	// getNewFont returns the default font until some control fires.
	newFont = defaultFont;

	// Set default values of the font attributes
	StyleConstants.setFontSize(attributes, defaultFont.getSize());
	StyleConstants.setFontFamily(attributes, defaultFont.getFamily());
	StyleConstants.setBold(attributes, defaultFont.isBold());
	StyleConstants.setItalic(attributes, defaultFont.isItalic());

	// Try to get all available font names from the GraphicsEnvironment
	try {
	    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    fontNames = ge.getAvailableFontFamilyNames();

	} catch (Exception e) {
	}

	// fontName, font faces/families
	fontName = new JComboBox(fontNames);
	fontName.setSelectedItem(defaultFont.getFamily());
	// The listener is added after the initial selection, so setting up the combo does not trigger
	// actionPerformed.
	fontName.addActionListener(this);
	
	// fontSize, font size in points
	fontSize = new JComboBox(sizes);
	// The items are Strings, so the size must be converted to match.
	fontSize.setSelectedItem(String.valueOf(defaultFont.getSize()));
	fontSize.addActionListener(this);
	
	// fontBold, is it bold?
	fontBold = new JCheckBox("Bold");
	fontBold.addActionListener(this);
	// setSelected does not fire action events; the attributes were already set from the default
	// font above.
	if (defaultFont.isBold()) fontBold.setSelected(true);
	
	// fontItalic, is it Italic?
	fontItalic = new JCheckBox("Italic");
	fontItalic.addActionListener(this);
	if (defaultFont.isItalic()) fontItalic.setSelected(true);
	
	// Add these controls to a Panel
	fontPanel.add(fontName);
	fontPanel.add(new JLabel("  Size:  "));
	fontPanel.add(fontSize);
	fontPanel.add(fontBold);
	fontPanel.add(fontItalic);
	add(fontPanel, BorderLayout.NORTH);
	
	// create a label to use in a preview of the current Font settings
	JPanel previewPanel = new JPanel(new BorderLayout());
	previewLabel = new JLabel("  Here's a sample of this font.");
	previewLabel.setFont(defaultFont);
	previewPanel.add(previewLabel, BorderLayout.CENTER);
        previewPanel.setMinimumSize(new Dimension(100,100));
        previewPanel.setPreferredSize(new Dimension(100,100));
	add(previewPanel, BorderLayout.SOUTH);

    }
    
    // -------------------------------------------------------------------------
    /**
     * Listener method
     */
    public void actionPerformed(ActionEvent e) {
	// Whichever control fired, every control is reconciled with the attributes.
	if (! StyleConstants.getFontFamily(attributes).equals(
		fontName.getSelectedItem()))
	    StyleConstants.setFontFamily(attributes, 
					 (String)fontName.getSelectedItem());
	// parseInt cannot fail here because every item comes from sizes.
	if (StyleConstants.getFontSize(attributes) != 
	    Integer.parseInt((String)fontSize.getSelectedItem()))
	    StyleConstants.setFontSize(attributes, 
			     Integer.parseInt((String)fontSize.getSelectedItem()));
	if (StyleConstants.isBold(attributes) != fontBold.isSelected())
	    StyleConstants.setBold(attributes, fontBold.isSelected());
	if (StyleConstants.isItalic(attributes) != fontItalic.isSelected())
	    StyleConstants.setItalic(attributes,fontItalic.isSelected());
	updatePreviewFont();
    }

    // -------------------------------------------------------------------------
    /**
     * Update the previewLabel's font, and other things,
     * given the set attributes...
     */
    protected void updatePreviewFont() {
	String name = StyleConstants.getFontFamily(attributes);
	boolean bold = StyleConstants.isBold(attributes);
	boolean italic = StyleConstants.isItalic(attributes);
	int size = StyleConstants.getFontSize(attributes);
	
	// The style bits are added, so bold and italic give Font.BOLD + Font.ITALIC = 3.
	Font newFont = new Font(name, (bold ? Font.BOLD : 0) + (italic ? Font.ITALIC : 0), size);
	previewLabel.setFont(newFont);
	// may have changed size, so redraw the preview
	previewLabel.repaint();

	// The local variable shadows the field; this line stores it for getNewFont.
	this.newFont = newFont;
    }
    
    // -------------------------------------------------------------------------
    /**
     * Get the new font if one was selected.
     */
    public Font getNewFont() { return newFont; }

    // -------------------------------------------------------------------------
    /**
     * Get current attributes of the selected font
     */
    public AttributeSet getAttributes() { return attributes; }

    // -------------------------------------------------------------------------
    /**
     * A simple test harness.
     */
    public static void main(String args[]){
	JFrame testFrame = new JFrame("test demo font chooser");
	testFrame.setSize(100,100);
	testFrame.pack();
	testFrame.setVisible(true);
	FontChooser fontChooser = new FontChooser(new Font("SansSerif", Font.ITALIC,18));
	int retval = JOptionPane.showConfirmDialog(testFrame,
						   fontChooser,
						   "Edit fonts", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
	if (retval == JOptionPane.OK_OPTION) {
	    System.out.println("selected Font is:"+fontChooser.getNewFont().toString());
	}
	System.exit(0);
    }


// End of class FontChooser 
}
