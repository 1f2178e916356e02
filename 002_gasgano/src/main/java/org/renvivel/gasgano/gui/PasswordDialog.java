package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * A PasswordSource that asks the user in a modal dialog. The answer given
 * through {@link #getPassword}, an empty one too, is remembered for the same
 * user and prompt: it is asked while the files are read, with the data model
 * locked, and asking again there would wait on the window.
 */
public class PasswordDialog implements PasswordSource {

    private Component parent;

    /** Passwords already given, by user and prompt. */
    private Hashtable known = new Hashtable();

    /**
     * @param parent the component the dialog is shown over (may be null).
     */
    public PasswordDialog(Component parent) {
        this.parent = parent;
    }

    public String getPassword(String user, String prompt, String requiredKey) {
        String key = user + "\n" + prompt;
        String password = (String) known.get(key);

        if (password == null) {
            password = popupPasswordPrompt(user, prompt, requiredKey);
            known.put(key, password);
        }
        return password;
    }

    public String popupPasswordPrompt(String user, String prompt, String requiredKey) {
        if ("false".equalsIgnoreCase(PropertyDB.getInstance().getProperty(requiredKey))) {
            return "";
        }

        JPasswordField field = new JPasswordField(15);
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(new JLabel("User: " + user), BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);

        int option = JOptionPane.showConfirmDialog(parent, panel, prompt,
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE);
        if (option != JOptionPane.OK_OPTION) {
            return "";
        }
        return new String(field.getPassword());
    }
}
