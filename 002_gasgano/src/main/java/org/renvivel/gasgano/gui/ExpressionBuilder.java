/*
 * Lets a user build a boolean filter as a Swing tree whose inner nodes hold AND or OR and whose
 * leaves hold comparison text such as KEYWORD = "value", and turns that tree into keyword
 * expression objects. Toolbar actions and a double click split, add to, delete or edit the
 * selected node of the shared root, and every one of them ends by rebuilding the JTree through
 * refreshTree, which starts with no selection and so disables the actions. Conversion runs
 * recursively from the root: inner nodes become AND/OR expressions and leaves are parsed into
 * binary comparisons, with failures reported in a message box and returned as null. Two inner
 * modal dialogs write edited text or an operator back into the selected node's user object.
 */
package org.renvivel.gasgano.gui;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.gui.SharedListComboBoxModel;
import org.renvivel.gasgano.keyword.AndKeywordExpr;
import org.renvivel.gasgano.keyword.BinaryKeywordExpr;
import org.renvivel.gasgano.keyword.DefaultBoolKeywordExpr;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.GEKeywordExpr;
import org.renvivel.gasgano.keyword.GTKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.LEKeywordExpr;
import org.renvivel.gasgano.keyword.LTKeywordExpr;
import org.renvivel.gasgano.keyword.LikeKeywordExpr;
import org.renvivel.gasgano.keyword.NEqKeywordExpr;
import org.renvivel.gasgano.keyword.NotLikeKeywordExpr;
import org.renvivel.gasgano.keyword.OrKeywordExpr;
import org.renvivel.gasgano.keyword.SharedKeywordList;

/**
     Panel for building up a boolean expression tree.
*/
public class ExpressionBuilder extends JPanel {

  private RESyntax theSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);
  /**
   * Matches a whole value that starts and ends with a double quote and has no quote in between;
   * isLegalRHS uses it, so "flat_001" passes and "a"b" fails.
   */
  private String stringReg = "^\\\"[^\\\"]*\\\"$";
  /**
   * Compiled from stringReg in init; if compilation throws, this stays null.
   */
  private RE rhsExp;
  private Frame owner;
  /**
   * Root of the edited tree; setKeywordExpression replaces it, and each refreshTree builds a new
   * JTree on it.
   */
  private DefaultMutableTreeNode root;
  /**
   * Node last chosen in the tree, or null; every tree operation acts on it and returns at once
   * when it is null.
   */
  private DefaultMutableTreeNode selectedNode;
  private JScrollPane treeView;
  private JTree tree;
  private JPanel rulePanel;

  private Action add;
  private Action delete;
  private Action edit;
  private Action changeToNode;
  private final String addLeafStr          = "Add Leaf";
  private final String insertNodeStr       = "Insert Node";
  private final String deleteExprStr       = "Delete";
  private final String editStr             = "Edit";

  /**
   * Text given to the initial root and to every leaf created by Add Leaf or Insert Node, so a
   * fresh builder shows one comparison.
   */
  public static final String defaultLeafValue = "KEYWORD = \"value\"";
  public static final String defaultNodeValue = "AND";
  /**
   * Static and shared by all builders; init reads it once, so setDefaultPanelColor only affects
   * panels built afterwards.
   */
  public static Color panelColor = new Color(180,180,180);



  /*
    Creates the new expression builder panel.
  */
  public ExpressionBuilder(Frame owner) {
    super(new BorderLayout());
    this.owner = owner;
    init();
  }

  /*
    Initialises the GUI and the tree component etc.
  */
  private void init() {

    JPanel toolPanel = new JPanel();
    setBackground(panelColor);
    toolPanel.setBackground(panelColor);

    // create the actions
    add = new AbstractAction(addLeafStr) {
	public void actionPerformed(ActionEvent ev) {
	  treeOpAdd();
	}
      };
    changeToNode = new AbstractAction(insertNodeStr) {
	public void actionPerformed(ActionEvent ev) {
	  treeOpChangeToNode();
	}
      };
    delete = new AbstractAction(deleteExprStr) {
	public void actionPerformed(ActionEvent ev) {
	  treeOpDelete();
	}
      };
    edit = new AbstractAction(editStr) {
	public void actionPerformed(ActionEvent ev) {
	  treeOpEdit();
	}
      };


    JButton b = new JButton(add);
    b.setBackground(panelColor);
    toolPanel.add(b);

    b = new JButton(changeToNode);
    b.setBackground(panelColor);
    toolPanel.add(b);

    b = new JButton(delete);
    b.setBackground(panelColor);
    toolPanel.add(b);

    b = new JButton(edit);
    b.setBackground(panelColor);
    toolPanel.add(b);

    add(toolPanel, BorderLayout.SOUTH);


    // modify so does not have icons
    UIDefaults defs = UIManager.getDefaults();
    // These icons and the line colour go into the global UIDefaults, so every JTree created later
    // in the application picks them up, not only this one.
    ImageIcon leafIcon   = new ImageIcon("");
    ImageIcon nodeIcon   = new ImageIcon("");
    ImageIcon nodeOpenIcon   = new ImageIcon("");
    defs.put("Tree.leafIcon",   leafIcon);
    defs.put("Tree.openIcon",   nodeOpenIcon);
    defs.put("Tree.closedIcon", nodeIcon);
    defs.put("Tree.hash", Color.black);


    // create the tree
    root = new DefaultMutableTreeNode(defaultLeafValue);
    refreshTree();

    try {
      rhsExp = new RE(stringReg);
    }
    catch (REException ree) {
      // The failure is only printed; construction goes on without the compiled pattern.
      System.out.println("ExpressionBuilder: " + "could not instantiate gnu regular expression");
    }

    nodeSelected(null);

  }

  /*
    Finds the path in the tree from a DefaultMutableTreeNode to root.
  */
  private TreePath getPathToRoot(DefaultMutableTreeNode node)
  {
    // Collects the node first and the root last by following parents, then reverses into an array
    // because TreePath wants the root first; for a leaf under the root, [leaf, root] becomes
    // [root, leaf].
    DefaultMutableTreeNode currLevel = node;
    Object tmpArray[] = null;
    Vector v = new Vector();

    do {
      v.addElement(currLevel);
      currLevel = (DefaultMutableTreeNode) currLevel.getParent();
    }
    while (currLevel != null);

    int length = v.size();
    tmpArray = new Object[length];

    for (int i = 0; i < length; i++) tmpArray[i] = v.elementAt(length - i - 1);
    return new TreePath(tmpArray);
  }


  /**
   * Enables actions by node kind: a selected leaf can be split into a node but cannot take
   * children, an inner node can take a new leaf but cannot be split, edit and delete need any
   * selection, and null disables everything.
   */
  private void nodeSelected(DefaultMutableTreeNode node) {

    selectedNode = node;

    if (selectedNode != null) {
      edit.setEnabled(true);
      delete.setEnabled(true);

      if (selectedNode.isLeaf()) {
	add.setEnabled(false);
	changeToNode.setEnabled(true);
      }
      else {
	add.setEnabled(true);
	changeToNode.setEnabled(false);
      }

    }
    else {
      add.setEnabled(false);
      delete.setEnabled(false);
      changeToNode.setEnabled(false);
      edit.setEnabled(false);
    }


    edit.setEnabled(selectedNode != null);
  }


  /**
   * Builds only an empty AND or OR expression for an inner node; convertToKeywordExpr adds the
   * converted children afterwards.
   */
  public DefaultBoolKeywordExpr convertNodeToKeywordExpr(DefaultMutableTreeNode node) {
    DefaultBoolKeywordExpr expr = null;

    String opName = node.getUserObject().toString();

    // The operator text is checked only once there are at least two children; an AND with one
    // child yields null and the "two or more branches" message rather than an operator error.
    if (node.getChildCount() >= 2) {
      if(opName.equals("AND")) {
	expr = new AndKeywordExpr();
      }
      else {
	if(opName.equals("OR")) {
	  expr = new OrKeywordExpr();
	}
	else {
	  System.out.println("convertNodeToKeywordExpr <" + node +
			     "> returning null as it was not AND or OR");
	  expr = null; // not one of AND or OR
	  userMessage("Error, operator: " + opName + " not recognized.");
	}
      }
    }
    else {
      System.out.println("convertNodeToKeywordExpr <" + node +
			 "> returning null it has less than 2 children.");
      userMessage("Error, operator: " + opName + " must have two or more branches/sub-expressions.");
    }

    return expr;
  }



  /**
     Parses the string associated with the leaf node following the syntax
     {"KeywordName"||"Pattern" op "value"} and returns the corresponding
     binary keyword expression. If the string is not in the correct format
     the method returns null.
  */
  public BinaryKeywordExpr convertLeafToKeywordExpr(DefaultMutableTreeNode node) {

    // Left side, operator and right side are separated by spaces; the right side is everything
    // after the operator, so it may contain spaces itself.
    BinaryKeywordExpr expr = null;
    String userObj = node.getUserObject().toString().trim();
    String lhsStr = null;
    String rhsStr = null;
    String op     = null;

    Object lhsVal = null;

    int opEnd     = -1;

    try {

      int lhsEnd = -1;

      // A left side that starts with a quote runs to the next quote, inclusive; e.g. "a b" like
      // "x*" gives lhsEnd 4 and left side "a b" with its quotes.
      if (userObj.indexOf("\"") == 0 && userObj.length() > 1) {
	lhsEnd = userObj.indexOf("\"", 1);
      }
      else {
	// Otherwise the left side ends just before the first space: for TPL.ID = "flat" the space is
	// at 6, lhsEnd is 5, the left side is TPL.ID, the operator is = and the right side is "flat".
	// With no space at all lhsEnd becomes -2 and the substring below throws.
	lhsEnd = userObj.indexOf(" ") -1;
      }

      lhsStr = userObj.substring(0, lhsEnd+1).trim();

      String tmpStr = userObj.substring(lhsEnd+1, userObj.length()).trim();

      opEnd = tmpStr.indexOf(" ");
      // If nothing follows the operator, opEnd is -1 and this substring throws, which the catch
      // turns into a parse failure.
      op = tmpStr.substring(0, opEnd).trim();
      rhsStr = tmpStr.substring(opEnd+1, tmpStr.length()).trim();

    }
    catch(StringIndexOutOfBoundsException sioob) {
      // will just return null
      lhsStr = null;
      rhsStr = null;
      op = null;
    }


    if (lhsStr != null && rhsStr != null && op != null) {

      // Both sides go through stringToValue; if either comes back null, the method returns null
      // without showing a message.
      lhsVal = KeywordExpression.stringToValue(lhsStr);
      Object rhsVal = KeywordExpression.stringToValue(rhsStr);


      if (lhsVal != null && rhsVal != null && op != null) {
	// Operators are matched exactly and case-sensitively against the same eight spellings the leaf
	// editor offers.
	if(op.equals("=")) {
	  expr = new EqKeywordExpr(lhsVal, rhsVal);
	}
	else {
	  if(op.equals("!=")) {
	    expr = new NEqKeywordExpr(lhsVal, rhsVal);
	  }
	  else {
	    if(op.equals("<")) {
	      expr = new LTKeywordExpr(lhsVal, rhsVal);
	    }
	    else {
	      if(op.equals(">")) {
		expr = new GTKeywordExpr(lhsVal, rhsVal);
	      }
	      else {
		if(op.equals("<=")) {
		  expr = new LEKeywordExpr(lhsVal, rhsVal);
		}
		else {
		  if(op.equals(">=")) {
		    expr = new GEKeywordExpr(lhsVal, rhsVal);
		  }
		  else {
		    if(op.equals("like")) {
		      expr = new LikeKeywordExpr(lhsVal, rhsVal);
		    }
		    else {
		      if(op.equals("notlike")) {
			expr = new NotLikeKeywordExpr(lhsVal, rhsVal);
		      }
		      else {
			System.out.println("convertLeafToKeywordExpr: " +
					   "returning null as operator not found.");
			userMessage("Error, operator: " + op + " not recognized.");
			expr = null;
		      }
		    }
		  }
		}
	      }
	    }
	  }
	}
      }
    }
    else {
      // Reached only when the text could not be split into three parts.
      System.out.println("convertLeafToKeywordExpr: " +
			 "returning null as string not parsed successfully");
      userMessage("Error, expression: " + node.getUserObject().toString() +
		  " could not be parsed.");

      expr = null;
    }

    return expr;
  }


  /*
    Converts the boolean expression tree starting at node into a
    keyword expression.
  */
  public DefaultBoolKeywordExpr convertToKeywordExpr(DefaultMutableTreeNode node) {

    // Converts depth first: a node with children becomes AND/OR via convertNodeToKeywordExpr and
    // receives each converted child in order, while a childless node is parsed as a leaf.
    // AND(OR(a, b), c) yields an And holding an Or of a and b, then c.
    DefaultBoolKeywordExpr expr = null;
    DefaultBoolKeywordExpr currExpr = null;

    if (node.getChildCount() > 0) {
      expr = convertNodeToKeywordExpr(node);

      if (expr != null) {
	for (int i=0; i<node.getChildCount(); i++) {
	  currExpr = convertToKeywordExpr((DefaultMutableTreeNode) node.getChildAt(i));

	  if (currExpr != null) {
	    expr.add(currExpr);
	  }
	  else {
	    System.out.println("convertToKeywordExpr: " +
			       "return null as child " + i + " was null");
	    // One failing descendant voids the whole expression; the partly built one is dropped, and
	    // the failing conversion has already shown its own message.
	    return null;
	  }

	}
      }
    }
    else {
      expr = convertLeafToKeywordExpr(node);
    }

    return expr;
  }


  /*
    Sets the root node to be as described by expression.
  */
  public void setKeywordExpression(KeywordExpression expression) {
    // Works on a copy so later edits do not change the expression's own tree; refreshTree then
    // shows it with nothing selected.
    root = treeCopy(expression.getExpressionTree());
    refreshTree();
  }


  /*
    Gets the represenation of this expression.
    If it could not be parsed null is returned and the user is informed of the
    error via a message box.
  */
  public KeywordExpression getKeywordExpression() {
    DefaultBoolKeywordExpr detailedExprRoot = null;
    KeywordExpression expr = null;

    // Null from any node in the tree propagates here, and then null is returned to the caller.
    detailedExprRoot = convertToKeywordExpr(root);

    if (detailedExprRoot != null) {
      expr = new KeywordExpression(detailedExprRoot);
    }

    return expr;
  }


  /*
    Creates a copy of the tree.
  */
  public static DefaultMutableTreeNode treeCopy(DefaultMutableTreeNode root) {

    // Each copied node keeps only the toString text of the source node, so the copy's user objects
    // are all Strings; recursion depth equals the tree depth.
    DefaultMutableTreeNode newRoot = new DefaultMutableTreeNode(root.toString());

    DefaultMutableTreeNode currOldNode = null;
    DefaultMutableTreeNode currNewNode = null;

    Enumeration e = null;

    e = root.children();
    while(e.hasMoreElements()) {
      currOldNode = (DefaultMutableTreeNode) e.nextElement();
      currNewNode = treeCopy(currOldNode);
      newRoot.add(currNewNode);
    }

    return newRoot;
  }

  /**
   * Shows a modal message box owned by the builder's frame; the inner editors also report through
   * it.
   */
  void userMessage(String msg) {
    JOptionPane.showMessageDialog(owner, msg);
  }


  /*
    Refreshes the JTree to firmly establish the contents of the root
    node.
  */
  private void refreshTree() {

    // Dropping the previous scroll pane keeps exactly one tree view in the panel.
    if(treeView != null) {
      remove(treeView);
    }

    // A new JTree each time means the old selection and expansion state are gone; the loop below
    // re-expands all rows.
    tree = new JTree(root);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.putClientProperty("JTree.lineStyle", "Angled");
    tree.setEditable(false);

    tree.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent ev) {
          TreePath currPath;

          // A double click edits whatever is selected; the first click of the pair has already
          // selected that row through the selection listener.
          if((currPath = tree.getPathForLocation(ev.getX(), ev.getY())) != null) {
	    if(ev.getClickCount() == 2) {
	      treeOpEdit();
	    }
          }
        }
      });

    tree.setVisibleRowCount(1000);

    // expand all the nodes
    for (int i=0; i<tree.getRowCount(); i++) {
      // Expanding a row inserts its children after it, and getRowCount is re-read each pass, so
      // nested rows are expanded too.
      tree.expandRow(i);
    }
    tree.setExpandsSelectedPaths(false);

    tree.addTreeSelectionListener(new TreeSelectionListener() {
	public void valueChanged(TreeSelectionEvent e) {
	  DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)
	    e.getPath().getLastPathComponent();
	  nodeSelected(currNode);
	}
      });

    treeView = new JScrollPane(tree);
    add(treeView, BorderLayout.CENTER);

    // Lays the panel out again so the newly added scroll pane is shown.
    validate();

    // The new tree has no selection, so the actions are put back in their disabled state to match.
    nodeSelected(null);
  }


  /**
   * Leaves open the comparison editor and inner nodes the AND/OR editor; both dialogs are modal,
   * so show blocks until they close and refreshTree then displays whatever text the node now
   * holds, whether ok or cancel was pressed.
   */
  public void treeOpEdit() {

    if(selectedNode == null) {
      return;
    }

    if (selectedNode.getChildCount() == 0) {
      BinaryOpExprEditor ed = new BinaryOpExprEditor(owner, selectedNode);

      ed.setModal(true);
      // Closing the window disposes it, as ok and cancel do.
      ed.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      ed.setSize(600, 240);
      Point loc = owner.getLocation();
      Dimension size = owner.getSize();
      // Places the dialog left of the owner's centre; an owner at (100, 100) sized 800 by 600 puts
      // it at (250, 400).
      loc.move(loc.x + size.width/2 - 250, loc.y + size.height/2);
      ed.setLocation(loc);
      ed.show();
    }
    else {
      // Expands the inner node's path in the current tree before its operator editor opens.
      tree.expandPath(tree.getLeadSelectionPath());
      BoolExprEditor ed = new BoolExprEditor(owner, selectedNode);

      ed.setModal(true);
      ed.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      ed.setSize(300, 120);
      Point loc = owner.getLocation();
      Dimension size = owner.getSize();
      loc.move(loc.x + size.width/2 - 250, loc.y + size.height/2);
      ed.setLocation(loc);
      ed.show();
    }

    refreshTree();
  }


  /**
   * Only inner nodes take a new leaf; it is appended as the last child with the default comparison
   * text.
   */
  private void treeOpAdd() {

    if(selectedNode == null) {
      return;
    }

    if(selectedNode.isLeaf()) {
      return;
    }

    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(defaultLeafValue);

    selectedNode.add(newNode);
    refreshTree();
  }


  /**
   * The root cannot be removed, so deleting it collapses it to a leaf instead. For any other node
   * the next selection is chosen before removal, because removal detaches it from its siblings:
   * next sibling, else previous sibling, else the parent.
   */
  private void treeOpDelete() {

    TreePath tp     = null;
    DefaultMutableTreeNode nodeToSelect = null;


    if(selectedNode == null) {
      return;
    }

    if(selectedNode == root) {
      treeOpChangeToLeaf();
      return;
    }


    if(selectedNode.getNextSibling() == null &&
       selectedNode.getPreviousSibling() == null) {
      nodeToSelect = (DefaultMutableTreeNode)selectedNode.getParent();
    }
    else {
      if(selectedNode.getNextSibling() != null) {
	nodeToSelect = selectedNode.getNextSibling();
      }
      else {
	if(selectedNode.getPreviousSibling() != null) {
	  nodeToSelect = selectedNode.getPreviousSibling();
	}
      }
    }

    // Removing one of two children leaves a node with a single branch, which conversion later
    // rejects with a message.
    selectedNode.removeFromParent();
    refreshTree();

    tp = getPathToRoot(nodeToSelect);
    // Selecting the path fires the selection listener, which sets selectedNode and re-enables the
    // matching actions.
    tree.setSelectionPath(tp);
  }



  /**
   * Collapses an inner node into a leaf that keeps the text of its leftmost descendant leaf; AND(x
   * = 1, OR(y = 2, z = 3)) becomes the leaf x = 1.
   */
  private void treeOpChangeToLeaf() {

    if(selectedNode == null) {
      return;
    }

    if(selectedNode.isLeaf()) {
      return;
    }

    String userObj = (String) selectedNode.getFirstLeaf().getUserObject();
    selectedNode.removeAllChildren();
    selectedNode.setUserObject(userObj);
    refreshTree();
  }



  /**
   * Splits a leaf into an AND node whose first child keeps the old text and whose second child is
   * a default leaf, so the new node already has the two branches conversion requires; A = 1
   * becomes AND(A = 1, KEYWORD = "value").
   */
  private void treeOpChangeToNode() {
    DefaultMutableTreeNode newNode  = null;
    DefaultMutableTreeNode newLeaf  = null;
    String userObj   = null;

    if(selectedNode == null) {
      return;
    }

    if(selectedNode.isLeaf()) {
      userObj = (String) selectedNode.getUserObject();
      selectedNode.setUserObject(defaultNodeValue);
      newNode = new DefaultMutableTreeNode(userObj);
      selectedNode.add(newNode);

      newLeaf = new DefaultMutableTreeNode(defaultLeafValue);
      selectedNode.add(newLeaf);

      refreshTree();
    }
  }


  /**
   * Empty input is rejected, input with no quote at all (such as 12.5 or a keyword) is accepted,
   * and input containing any quote must be one whole quoted string: "SCIENCE" passes, SCI"ENCE
   * fails.
   */
  private boolean isLegalRHS(String s) {
    REMatch currMatch = null;

    if(s.equals("")) {
      return false;
    }

    // not a quoted string ...
    if(s.indexOf("\"") == -1) {
      return true;
    }

    // must be a string
    currMatch = rhsExp.getMatch(s);
    if(currMatch != null) {
      return true;
    }

    return false;
  }


  /*
    Class for editing the Binary expressions.
  */
  class BinaryOpExprEditor extends JDialog implements ActionListener {

    private DefaultMutableTreeNode targetNode;
    private JButton okButton;
    private JButton cancelButton;
    private final String[] operators = {"=",
					"!=",
					"<",
					"<=",
					">",
					">=",
					"like",
					"notlike"};

    private final String keywordSyntax = "Keyword values (upper case with 'dot' notation): TPL.ID, ORIGFILE, OBS.NAME, RA";
    private final String stringSyntax  = "String values (contained within double quotes): \"flat_001\", \"SCIENCE\", \"23/04/97\", \"12.3\"";
    private final String numberSyntax  = "Numeric values : 12, 13.5, 0.7, 45.4f, -23";
    private final String likeSyntax    = "like/notlike (String value using '*' as a wild card): \"*flat*\", \"NTT*\"";


    private RecallingComboBox lhsText;
    private JTextField rhsText;
    private JComboBox operator;
    /**
     * Becomes true only once saveChanges has written new text into the target leaf.
     */
    private boolean changesSaved = false;
    /**
     * Values shown when the dialog opened; a field that fails validation is reset to them.
     */
    private String lhsTextBack;
    private String rhsTextBack;

    BinaryOpExprEditor(Frame owner, DefaultMutableTreeNode target) {
      super(owner, "Editing boolean expression");
      targetNode = target;
      init();
    }

    /**
     * Fields start from the leaf's current parse; if that fails, the parse has already shown its
     * error box and the fields fall back to KEYWORD = VALUE.
     */
    private void init() {

      BinaryKeywordExpr targetExpr = null;

      targetExpr = convertLeafToKeywordExpr(targetNode);
      if(targetExpr == null) {
	targetExpr = new EqKeywordExpr(new Keyword("KEYWORD", null), new String("VALUE"));
      }

      getContentPane().setLayout( new BorderLayout() );

      lhsTextBack = KeywordExpression.valueToString(targetExpr.getLeftValue());
      rhsTextBack = KeywordExpression.valueToString(targetExpr.getRightValue());

      SharedKeywordList tmpList = null;
      tmpList = SharedKeywordList.getListFromRegistry(SharedKeywordList.DefaultKeywordList);

      lhsText = new RecallingComboBox(new SharedListComboBoxModel(tmpList));
      // Only a non-empty left side is added to the keyword list and selected.
      if (lhsTextBack.length() > 0) {
	tmpList.add(lhsTextBack);
	lhsText.setSelectedItem(lhsTextBack);
      }
      lhsText.addActionListener(this);


      rhsText = new JTextField(KeywordExpression.valueToString(targetExpr.getRightValue()), 15);
      rhsText.addActionListener(this);


      operator = new JComboBox(operators);
      operator.setSelectedItem(targetExpr.getOpString());
      operator.addActionListener(this);

      JPanel labelPanel = new JPanel();

      labelPanel.add(lhsText);
      labelPanel.add(operator);
      labelPanel.add(rhsText);

      getContentPane().add(labelPanel, BorderLayout.NORTH);

      // Four rows, one per syntax hint line.
      labelPanel = new JPanel(new GridLayout(4, 1));
      JLabel lt;
      lt = new JLabel(keywordSyntax);
      lt.setForeground(Color.black);
      labelPanel.add(lt);
      lt = new JLabel(stringSyntax);
      lt.setForeground(Color.black);
      labelPanel.add(lt);
      lt = new JLabel(numberSyntax);
      lt.setForeground(Color.black);
      labelPanel.add(lt);
      lt = new JLabel(likeSyntax);
      lt.setForeground(Color.black);

      labelPanel.add(lt);
      labelPanel.setBorder(new EmptyBorder(5,5,5,5));


      getContentPane().add(labelPanel, BorderLayout.CENTER);

      okButton = new JButton("ok");
      okButton.addActionListener(this);
      cancelButton = new JButton("cancel");
      cancelButton.addActionListener(this);

      labelPanel = new JPanel();

      labelPanel.add(okButton);
      labelPanel.add(cancelButton);

      getContentPane().add(labelPanel, BorderLayout.SOUTH);

      lhsText.requestFocus();

    }


    public boolean okSelected() {
      return changesSaved;
    }


    /**
     * The ok button and Enter in the right-hand field both validate; events from the keyword and
     * operator combo boxes match neither branch and are ignored. An invalid keyword name resets
     * the left field, an invalid right side resets the right field, and a failed save leaves the
     * dialog open after its message.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == okButton || e.getSource() == rhsText) {

	if (Keyword.validName(lhsText.getText())) {
	  if (isLegalRHS(rhsText.getText())) {
	    if (saveChanges()) {
	      setVisible(false);
	      dispose();
	    }
	  }
	  else {
	    rhsText.setText(rhsTextBack);
	  }
	}
	else {
	  lhsText.setText(lhsTextBack);
	}

      }
      else {
	if (e.getSource() == cancelButton) {
	  setVisible(false);
          dispose();
	}
      }
    }

    /**
     * Writes lhs, operator and rhs joined by single spaces, the layout convertLeafToKeywordExpr
     * splits on, and returns false after a message when either side fails stringToValue or no
     * operator is selected.
     */
    private boolean saveChanges() {

      String lhs = lhsText.getText();
      String rhs = rhsText.getText();

      if(KeywordExpression.stringToValue(lhs) == null) {
	userMessage("Value: " + lhs + " is invalid");
      }
      else {
	if(KeywordExpression.stringToValue(rhs) == null) {
	  userMessage("Value: " + rhs + " is invalid");
	}
	else {
	  if (operator.getSelectedItem() == null) {
	    userMessage("Please select an operator");
	  }
	  else { // normalise numeric values through Float
	    // Numeric text is rewritten through Float, so 12 becomes 12.0, -23 becomes -23.0 and 45.4f
	    // becomes 45.4; quoted strings throw NumberFormatException and are kept as typed.
	    try {
	      Float flt = new Float(rhs);
	      rhs = flt.toString();
	    }
	    catch(NumberFormatException nfe) {
	    }

	    targetNode.setUserObject(new String(lhs + " " + operator.getSelectedItem().toString()
						+ " " + rhs));
	    changesSaved = true;
	  }
	}
      }

      return changesSaved;
    }
  }


  /*
    Class for editing boolean expressions.
  */
  class BoolExprEditor extends JDialog implements ActionListener {

    private DefaultMutableTreeNode targetNode = null;
    private JButton okButton                  = null;
    private JButton cancelButton              = null;

    private final String[] operators = {"AND",
					"OR"};

    private JComboBox operator                = null;
    private boolean changesSaved             = false;

    BoolExprEditor(Frame owner, DefaultMutableTreeNode target) {
      super(owner, "Editing expression operator");
      targetNode = target;
      init();
    }

    /**
     * Preselects the node's current operator; on this non-editable combo box a text other than AND
     * or OR is not in the list, so the first entry stays selected.
     */
    private void init() {

      getContentPane().setLayout( new BorderLayout() );

      operator = new JComboBox(operators);
      operator.setSelectedItem(targetNode.toString());
      operator.addActionListener(this);

      JPanel labelPanel = new JPanel();
      labelPanel.add(operator);

      getContentPane().add(labelPanel, BorderLayout.NORTH);

      okButton = new JButton("ok");
      okButton.addActionListener(this);
      cancelButton = new JButton("cancel");
      cancelButton.addActionListener(this);

      labelPanel = new JPanel();

      labelPanel.add(okButton);
      labelPanel.add(cancelButton);

      getContentPane().add(labelPanel, BorderLayout.SOUTH);
    }


    public boolean okSelected() {
      return changesSaved;
    }



    /**
     * Ok always closes the dialog, because saveChanges here cannot fail.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == okButton) {
	if (saveChanges()) {
	  setVisible(false);
          dispose();
	}
      }
      else {
	if (e.getSource() == cancelButton) {
	  setVisible(false);
          dispose();
	}
      }
    }

    /*
      Save the selected operator into the target node.
    */
    private boolean saveChanges() {

      // Stores the chosen String, AND or OR, which convertNodeToKeywordExpr later reads back
      // through toString.
      targetNode.setUserObject(operator.getSelectedItem());
      changesSaved = true;
      return changesSaved;
    }
  }



  /*
    Gets the default color that this component uses.
  */
  public static Color getDefaultPanelColor() {
    return panelColor;
  }


  /*
    Sets the default color that this component uses.
  */
  public static void setDefaultPanelColor(Color col) {
    // Only builders constructed after this call use the new colour.
    panelColor = col;
  }

}
