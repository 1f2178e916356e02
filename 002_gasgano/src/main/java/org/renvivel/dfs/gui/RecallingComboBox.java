package org.renvivel.dfs.gui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that recalls the texts committed in it: a text the user enters
 * joins the list (most recent first, at most a given number of entries), so
 * that it is then the selected item of the list.
 */
public class RecallingComboBox extends JComboBox {

    static final long serialVersionUID = 1L;

    /**
     * The model of a recalling combo box: an item selected that is not in the
     * list is put first in it, and the oldest entries beyond the limit go.
     */
    private static class RecallModel extends DefaultComboBoxModel {

        static final long serialVersionUID = 1L;

        private int maxEntries;

        RecallModel(int maxEntries) {
            this.maxEntries = maxEntries;
        }

        public void setSelectedItem(Object item) {
            if (item != null && item.toString().length() > 0 && getIndexOf(item) < 0) {
                insertElementAt(item, 0);
                while (maxEntries > 0 && getSize() > maxEntries) {
                    removeElementAt(getSize() - 1);
                }
            }
            super.setSelectedItem(item);
        }
    }

    /**
     * @param editable may the user type text in
     * @param n the number of texts recalled
     */
    public RecallingComboBox(boolean editable, int n) {
        super(new RecallModel(n));
        setEditable(editable);
    }

    /**
     * An editable combo box over a given model, e.g. a SharedListComboBoxModel.
     */
    public RecallingComboBox(ComboBoxModel model) {
        super(model);
        setEditable(true);
    }

    /**
     * The text shown: the text typed in an editable box, else the selected item.
     */
    public String getText() {
        Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
        return (item == null) ? "" : item.toString();
    }

    /**
     * Show a text in the box.
     */
    public void setText(String text) {
        if (isEditable()) {
            getEditor().setItem(text);
        } else {
            setSelectedItem(text);
        }
    }
}
