package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * Shows the recipes of one or more recipe libraries as a tree (one branch per
 * library) with an OK button and, if asked for, a Cancel button. Subclasses
 * override {@link #approveSelection} and {@link #cancelSelection} to act on
 * the buttons.
 */
public class RecipeSelector extends JPanel implements ActionListener {

    static final long serialVersionUID = 1L;

    private JTree tree;
    private JButton okButton;
    private JButton cancelButton = null;

    /**
     * @param libraries the libraries to show.
     * @param cancelable true to offer a Cancel button as well as OK.
     */
    public RecipeSelector(RecipeLibrary[] libraries, boolean cancelable) {
        super(new BorderLayout());

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Recipe Libraries");
        for (int i = 0; i < libraries.length; i++) {
            DefaultMutableTreeNode libNode = new DefaultMutableTreeNode(libraries[i]);
            Recipe[] recipes = libraries[i].getRecipes();
            for (int j = 0; j < recipes.length; j++) {
                libNode.add(new DefaultMutableTreeNode(recipes[j], false));
            }
            root.add(libNode);
        }

        // The root is hidden: row 0 is the first library, row 1 its first recipe.
        tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(300, 250));

        JPanel buttonPanel = new JPanel();
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        if (cancelable) {
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(this);
            buttonPanel.add(cancelButton);
        }

        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * @return the tree of libraries and recipes.
     */
    public JTree getTree() {
        return tree;
    }

    /**
     * @return the selected recipe, or null if no recipe is selected.
     */
    public Recipe getSelectedRecipe() {
        Recipe recipe = null;
        TreePath path = tree.getSelectionPath();

        if (path != null) {
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (node instanceof Recipe) {
                recipe = (Recipe) node;
            }
        }
        return recipe;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            approveSelection();
        }
        else if (e.getSource() == cancelButton) {
            cancelSelection();
        }
    }

    /**
     * Called when OK is pressed. Does nothing here.
     */
    protected void approveSelection() {
    }

    /**
     * Called when Cancel is pressed. Does nothing here.
     */
    protected void cancelSelection() {
    }
}
