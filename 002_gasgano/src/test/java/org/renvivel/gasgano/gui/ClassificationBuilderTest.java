package org.renvivel.gasgano.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.keyword.RuleTable;

/**
 * The classification rule editor: a rule added in the window is saved to the
 * rule file.
 */
public class ClassificationBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    @Test
    public void anAddedRuleIsSaved() throws Exception {
        final String path = new File(tmp.getRoot(), "rules.rul").getPath();
        SwingUtilities.invokeAndWait(() -> {
            ClassificationBuilder builder = new ClassificationBuilder(RuleTable.readFile(path));
            builder.pack();
            builder.setVisible(true);
            List<Component> all = new ArrayList<Component>();
            collect(builder.getContentPane(), all);
            List<JTextField> fields = new ArrayList<JTextField>();
            for (Component c : all) {
                if (c instanceof JTextField && c.getParent() != null
                        && !(c.getParent() instanceof javax.swing.JComboBox)) {
                    fields.add((JTextField) c);
                }
            }
            fields.get(0).setText("UVES");
            fields.get(1).setText("BIAS");
            for (Component c : all) {
                if (c instanceof AbstractButton && "Add Rule to table".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
            builder.dispose();
        });
        RuleTable saved = RuleTable.readFile(path);
        assertEquals(1, saved.getRowCount());
        assertEquals("UVES", saved.elementAt(0).getInstrument());
        assertEquals("BIAS", saved.elementAt(0).getClassification());
    }
}
