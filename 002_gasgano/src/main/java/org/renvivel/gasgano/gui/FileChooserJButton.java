package org.renvivel.gasgano.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * A "..." button that opens the given chooser, seeded from the text field, and writes the approved
 * path back into that field.
 */
public class FileChooserJButton extends JButton {
    private final JTextField textField;
    private final JFileChooser fileChooser;
    private String fileChooserTitle               = "";
    private String fileChooserApproveButtonText   = "Ok"; 

    /**
     * Creates a FileChooserJButton. 
     * 
     * @param textField the JTextField that will show the file/directory name
     * @param fileChooser the JFileChooser to be used
     */
    public FileChooserJButton(JTextField textField, JFileChooser fileChooser) {
        this.textField = textField;
        this.fileChooser = fileChooser;

        setText("...");
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                File fileOrDirectory = null;
                String fileOrDirectoryName = null;

                // If the field or the chooser is null, pressing the button does nothing.
                if (textField != null && fileChooser != null) {
                    // The title is set on every press, so a chooser shared by several buttons
                    // shows this button's own title.
                    fileChooser.setDialogTitle(fileChooserTitle);

                    fileOrDirectoryName = textField.getText();
                    // An empty field leaves whatever selection the chooser already had.
                    if (fileOrDirectoryName.length() > 0) {
                        fileOrDirectory = new File(fileOrDirectoryName);
                        fileChooser.setSelectedFile(fileOrDirectory);
                    }
                    // Cancelling or closing the dialog leaves the text field unchanged. On
                    // approval the path is written as returned, not canonicalised.
                    if (fileChooser.showDialog(FileChooserJButton.this, fileChooserApproveButtonText) == 
                            JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        textField.setText(selectedFile.getPath());
                    }
                }
            }
        });
    }

    /**
     * Returns the file chooser
     * 
     * @return the file chooser
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * Returns the title of the dialog popup by this button
     * 
     * @return the title of the dialog popup by this button
     */
    public String getFileChooserTitle() {
        return fileChooserTitle;
    }

    /**
     * Returns the text field
     * 
     * @return the text field
     */
    public JTextField getTextField() {
        return textField;
    }

    /**
     * Sets the title of the dialog popup by this button
     * 
     * @param fileChooserTitle the title of the dialog popup by this button
     */
    public void setFileChooserTitle(String fileChooserTitle) {
        this.fileChooserTitle = fileChooserTitle;
    }

    /**
     * Returns the text on the button in the AproveButton of the JFileDialog
     * 
     * @return the text on the button in the AproveButton of the JFileDialog
     */
    public String getFileChooserApproveButtonText() {
        return fileChooserApproveButtonText;
    }

    /**
     * Sets the text on the button in the AproveButton of the JFileDialog
     * 
     * @param aproveButtonText the text on the button in the AproveButton of the JFileDialog
     */
    public void setFileChooserApproveButtonText(String aproveButtonText) {
        this.fileChooserApproveButtonText = aproveButtonText;
    }
}
