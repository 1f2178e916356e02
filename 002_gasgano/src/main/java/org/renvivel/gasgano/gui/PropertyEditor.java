package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.gasgano.GasganoDisplay;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.MenuTableModel;

/**
 * The preferences dialog of Gasgano. It edits a copy of the settings in one
 * tab per PropertyEditorSubPanel (data files, display, recipe libraries) and
 * a tab with the custom menu commands. Save stores the copy in the settings
 * file, makes it the settings of the session and hands the changes to the
 * main window, which reloads its data when a panel asks for it; a change
 * that needs a restart is reported. Cancel drops the copy.
 */
public class PropertyEditor extends JDialog implements ActionListener {

    static final long serialVersionUID = 1L;

    private GasganoDisplay mainDisplay;

    /** The copy of the settings that the panels edit. */
    private GasProp gpi;

    private PropertyEditorSubPanel[] panels;
    private JTable menuTable;
    private MenuTableModel menuModel;
    private JButton saveButton = new JButton("Save");
    private JButton cancelButton = new JButton("Cancel");

    /**
     * @param mainDisplay the main window, to which saved changes are applied.
     */
    public PropertyEditor(GasganoDisplay mainDisplay) {
        super(mainDisplay, "Gasgano Preferences", false);
        this.mainDisplay = mainDisplay;
        gpi = (GasProp) GasProp.getProperties().clone();

        panels = new PropertyEditorSubPanel[] {
            new DataPanel(gpi), new DisplayPanel(gpi), new RecipePropertyPanel(gpi)};

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Data", panels[0]);
        tabs.addTab("Display", panels[1]);
        tabs.addTab("Menus", createMenuPanel());
        tabs.addTab("Recipes", panels[2]);

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(saveButton);
        buttons.add(cancelButton);

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(mainDisplay);
    }

    /** The table of the custom menu commands and the retrieve command. */
    private JPanel createMenuPanel() {
        menuModel = new MenuTableModel(gpi);
        menuTable = new JTable(menuModel);
        for (int i = 0; i < menuModel.getColumnCount(); i++) {
            // The widths are relative: the table shares its width out in their proportion.
            menuTable.getColumnModel().getColumn(i).setPreferredWidth(menuModel.getColumnWidth(i));
        }
        menuTable.setPreferredScrollableViewportSize(new Dimension(600, 100));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder("Custom menu commands (run on the selected files)"));
        panel.add(new JScrollPane(menuTable), BorderLayout.NORTH);
        JPanel outer = new JPanel(new BorderLayout());
        outer.setBorder(new EmptyBorder(3, 3, 3, 3));
        outer.add(panel, BorderLayout.NORTH);
        return outer;
    }

    /** Puts the edited menu labels and commands into the settings. */
    private void saveMenuProperties() {
        GUIUtils.stopEditing(menuTable);
        Object[][] content = menuModel.getTableContent();
        for (int i = 0; i < 4; i++) {
            gpi.setProperty("MENU_CUSTOM" + (i + 1) + "_LBL", valueOf(content[i][1]));
            gpi.setProperty("MENU_CUSTOM" + (i + 1), valueOf(content[i][2]));
        }
        gpi.setProperty("MENU_RETRIEVE", valueOf(content[4][2]));
    }

    private static String valueOf(Object o) {
        return (o == null) ? "" : o.toString();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            save();
        } else if (e.getSource() == cancelButton) {
            dispose();
        }
    }

    /**
     * Stores the edited settings, applies them to the main window and closes
     * the dialog. The settings stay open for editing if the file cannot be
     * written.
     */
    public void save() {
        GasProp current = GasProp.getProperties();
        Vector oldColumns = new Vector(current.fsDisplayColumns);
        String oldRadec = current.getProperty("RADEC_CONVERSION");

        StringBuffer warnings = new StringBuffer();
        for (int i = 0; i < panels.length; i++) {
            String message = panels[i].saveProperties();
            if (message != null) {
                warnings.append(message).append("\n");
            }
        }
        saveMenuProperties();

        // The panels compare the edited settings with those of the session, so they are asked
        // before the session takes the edited ones.
        boolean reload = false;
        boolean restart = false;
        for (int i = 0; i < panels.length; i++) {
            int action = panels[i].restartRequired();
            reload |= (action == PropertyEditorSubPanel.RELOAD_ON_SAVE);
            restart |= (action == PropertyEditorSubPanel.RESTART_ON_SAVE);
        }

        // The session keeps its settings object (the windows hold its lists) and takes the
        // edited values into it.
        current.clear();
        current.putAll(gpi);
        copy(gpi.instruments, current.instruments);
        copy(gpi.instrumentGrouping, current.instrumentGrouping);
        copy(gpi.dbInstruments, current.dbInstruments);
        copy(gpi.fsDisplayColumns, current.fsDisplayColumns);
        copy(gpi.fsDisplayColumnsSize, current.fsDisplayColumnsSize);
        copy(gpi.dbDisplayColumns, current.dbDisplayColumns);
        try {
            current.saveProperties();
        } catch (IOException ex) {
            System.err.println("Cannot write the settings file: " + ex);
            GUIUtils.userError(this, "Cannot write the settings file:\n" + ex.getMessage());
            return;
        }
        if (warnings.length() > 0) {
            JOptionPane.showMessageDialog(this, warnings.toString(), "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        }
        dispose();

        // New display columns and RA/DEC form are read from the files' headers.
        reload |= !oldColumns.equals(current.fsDisplayColumns)
            || !String.valueOf(oldRadec).equals(current.getProperty("RADEC_CONVERSION"));
        mainDisplay.applyProperties(reload);
        if (restart) {
            GUIUtils.userMessage(mainDisplay, "Restart required",
                "The settings are saved. Some of the changes take effect\n"
                + "only when Gasgano is started again.");
        }
    }

    private static void copy(Vector from, Vector to) {
        to.clear();
        to.addAll(from);
    }
}
