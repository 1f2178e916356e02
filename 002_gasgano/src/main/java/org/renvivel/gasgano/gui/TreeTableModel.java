package org.renvivel.gasgano.gui;

/**
 * The model of a tree-table: a tree model whose nodes also have a value per
 * column. The column whose class is <code>TreeTableModel.class</code> draws the tree.
 */
public interface TreeTableModel extends de.javagl.treetable.TreeTableModel {
}
