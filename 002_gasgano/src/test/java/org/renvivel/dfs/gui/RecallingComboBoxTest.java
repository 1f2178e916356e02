package org.renvivel.dfs.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The find boxes search only when the committed text is an item of the list.
 */
public class RecallingComboBoxTest {

    @Test
    public void committedTextJoinsTheList() {
        RecallingComboBox box = new RecallingComboBox(true, 2);
        for (String text : new String[] {"TPL.ID", "DPR.TYPE", "TPL.ID", "OBS.NAME"}) {
            box.getEditor().setItem(text);
            box.actionPerformed(new ActionEvent(box.getEditor(), ActionEvent.ACTION_PERFORMED, ""));
            assertEquals(text, box.getItemAt(box.getSelectedIndex()));
        }
        assertEquals(2, box.getItemCount());
        assertEquals("OBS.NAME", box.getText());
    }
}
