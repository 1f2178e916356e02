/*
 * Holds an ordered list of classification rules and shows it as a read-only three-column Swing
 * table of instrument, classification and rule text. Alongside the main list, a table keyed by
 * instrument keeps each instrument's rules in the same relative order, so callers can walk just
 * one instrument's rules. Every add, remove, replace and move updates both structures and then
 * notifies table listeners. Tables are loaded from and saved to a file of serialized objects, and
 * the command-line entry point prints a file's rules as aligned columns.
 */
package org.renvivel.gasgano.keyword;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.dfs.io.UpgradingObjectInputStream;
import org.renvivel.gasgano.properties.PropertyDB;

public class RuleTable extends AbstractTableModel implements Serializable
{
    /**
     * Rules in display order; row n of the table is element n here.
     */
    private Vector rules;
    /**
     * Maps an instrument to the Vector of its rules, kept in the same relative order as in rules.
     */
    private Hashtable instRuleSet;
    private static String[] columnNames = {"Instrument",
                                        "Classification",
                                        "Rule"};
    /**
     * File that writeFile saves to; readFile and readFileEx set it to the name they read from.
     */
    private String ruleTablePath = null;

    public RuleTable(String ruleTablePath)
    {
        rules = new Vector();
        instRuleSet = new Hashtable();

        this.ruleTablePath = ruleTablePath;
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public String getTablePath(){ return ruleTablePath; }

    public int getColumnCount()
    {
        return 3;
    }

    public int getRowCount()
    {
        return rules.size();
    }

    public Object getValueAt(int row, int column)
    {
        // Any column index other than 0 or 1 falls through to the rule text.
        ClassificationRule rule = (ClassificationRule)rules.elementAt(row);

        Object result = null;
        if (column == 0)
        {
            result = rule.getInstrument();
        }
        else if (column == 1)
        {
            result = rule.getClassification();
        }
        else
        {
            result = rule.getRule().toString();
        }

        return result;
    }

    public int getColumnWidth(int columnIndex)
    {
        int width = 0;

        // The rule column is three times as wide as the instrument and classification columns.
        if (columnIndex == 2)
        {
            width = 30;
        }
        else
        {
            width = 10;
        }

        return width;
    }

    public boolean isCellEditable(int nRow, int nCol)
    {
        return false;
    }

    public Enumeration elements()
    {
        return rules.elements();
    }

    public Enumeration elements(String instrument)
    {
        // An unknown instrument gives an empty enumeration, never null.
        Enumeration result = null;

        Vector ruleSet = (Vector)instRuleSet.get(instrument);
        if (ruleSet != null)
        {
            result = ruleSet.elements();
        }
        else
        {
            result = new Vector().elements();
        }

        return result;
    }

    public final synchronized boolean removeElement(Object element)
    {
        // The instrument's set is only touched when the rule was actually in the main list.
        // Listeners are notified either way.
        boolean result = rules.removeElement(element);
        if (result)
        {
            ClassificationRule rule = (ClassificationRule)element;
            Vector ruleSet = (Vector)instRuleSet.get(rule.getInstrument());
            if (ruleSet != null)
            {   
                ruleSet.removeElement(element);
            }
        }
        
        fireTableDataChanged();

        return result;
    }

    public ClassificationRule elementAt(int index)
    {
        ClassificationRule result = null;
        try
        {
            result = (ClassificationRule)rules.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.out.println(e.toString());
        }

        return result;
    }

    public final synchronized void removeElementAt(int index)
    {
        try
        {
            // The rule is read before it is removed, because removal shifts later rules down one
            // place and frees the index.
            ClassificationRule rule = (ClassificationRule)rules.elementAt(index);
            rules.removeElementAt(index);

            Vector ruleSet = (Vector)instRuleSet.get(rule.getInstrument());
            if (ruleSet != null)
            {
                ruleSet.removeElement(rule);
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.out.println(e.toString());
        }
        
        fireTableDataChanged();
    }


    public final synchronized void addElement(Object element)
    {
        // Rules are appended at the end of both the main list and their instrument's set, so both
        // keep insertion order. A set is created the first time its instrument is seen.
        ClassificationRule rule = (ClassificationRule)element;
        rules.addElement(element);

        Vector ruleSet = (Vector)instRuleSet.get(rule.getInstrument());
        if (ruleSet == null)
        {
            ruleSet = new Vector();
            instRuleSet.put(rule.getInstrument(), ruleSet);
        }
        ruleSet.addElement(element);

        fireTableDataChanged();
    }

    public final synchronized void setElementAt(Object element, int index)
    {
        try
        {
            rules.setElementAt(element, index);
            // The per-instrument sets are built again, so the new rule is found under its
            // instrument, in its place (also when a rule's instrument was changed in place).
            Hashtable newRuleSets = new Hashtable();
            for (Enumeration e = rules.elements(); e.hasMoreElements();)
            {
                ClassificationRule rule = (ClassificationRule)e.nextElement();
                Vector ruleSet = (Vector)newRuleSets.get(rule.getInstrument());
                if (ruleSet == null)
                {
                    ruleSet = new Vector();
                    newRuleSets.put(rule.getInstrument(), ruleSet);
                }
                ruleSet.addElement(rule);
            }
            instRuleSet = newRuleSets;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.out.println(e.toString());
        }

        fireTableDataChanged();
    }

    public final boolean moveElementDown(ClassificationRule rule)
    {
        // The rule and its neighbour swap places in the main list. Example: [A1, B1, A2] with A1
        // moved down becomes [B1, A1, A2].
        int ruleIndex = rules.indexOf(rule);
        if (ruleIndex == rules.size()-1)
        {
            return false;
        }

        ClassificationRule secondRule =
                                (ClassificationRule)rules.elementAt(ruleIndex+1);
        rules.setElementAt(secondRule, ruleIndex);
        rules.setElementAt(rule, ruleIndex+1);

        // The instrument set changes only when both rules share an instrument. In the example
        // above, A's set stays [A1, A2] because their relative order is unchanged. Two adjacent
        // rules of one instrument are also adjacent in that instrument's set, so position plus one
        // in the set holds the same neighbour.
        if (rule.getInstrument().equals(secondRule.getInstrument()))
        {
            Vector ruleSet = (Vector)instRuleSet.get(rule.getInstrument());
            if (ruleSet != null)
            {
                int instRuleSetIndex = ruleSet.indexOf(rule);
                secondRule = (ClassificationRule)ruleSet.elementAt(instRuleSetIndex+1);
                ruleSet.setElementAt(rule, instRuleSetIndex+1);
                ruleSet.setElementAt(secondRule, instRuleSetIndex);
            }
            else
            {
                System.err.println("Internal error in RuleTable");
            }
        }

        fireTableDataChanged();
        return true;
    }

    public final boolean moveElementUp(ClassificationRule rule)
    {
        int ruleIndex = rules.indexOf(rule);
        // The first rule cannot move up. Otherwise this mirrors moveElementDown, swapping with the
        // rule one place earlier.
        if (ruleIndex == 0)
        {
            return false;
        }

        ClassificationRule firstRule = (ClassificationRule)rules.elementAt(ruleIndex-1);
        rules.setElementAt(firstRule, ruleIndex);
        rules.setElementAt(rule, ruleIndex-1);

        // As in moveElementDown, the instrument set is only reordered when the swapped rules share
        // an instrument.
        if (rule.getInstrument().equals(firstRule.getInstrument()))
        {
            Vector ruleSet = (Vector)instRuleSet.get(rule.getInstrument());
            if (ruleSet != null)
            {
                int instRuleSetIndex = ruleSet.indexOf(rule);
                firstRule = (ClassificationRule)ruleSet.elementAt(instRuleSetIndex-1);
                ruleSet.setElementAt(rule, instRuleSetIndex-1);
                ruleSet.setElementAt(firstRule, instRuleSetIndex);
            }
            else
            {
                System.err.println("Internal error in RuleTable");
            }
        }

        fireTableDataChanged();
        return true;
    }

    public static RuleTable readFile(String fileName)
    {
        // A class-loading failure returns null. Any I/O failure, such as a missing file, instead
        // gives an empty table bound to that path, so a later writeFile creates the file.
        RuleTable result = null;
        try
        {
            result = RuleTable.readFileEx(fileName);
        }
        catch (ClassNotFoundException e)
        {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
            {
                System.out.println("Error reading file: "+fileName+" "+e.toString());
            }
            result = null;
        }
        catch (IOException e)
        {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
            {
                System.out.println("Error reading file: "+fileName+" "+e.toString());
            }
            result = new RuleTable(fileName);
            result.setup(new Vector());
        }
        return result;
    }

    public static RuleTable readFileEx(String fileName)
    throws ClassNotFoundException, IOException
    {
        // The stream is handed the two package prefixes alongside the file. The file holds a
        // single serialized Vector of rules.
        RuleTable result = new RuleTable(fileName);
        UpgradingObjectInputStream objIn =
                new UpgradingObjectInputStream(
					    new FileInputStream(fileName),
		    			"org.renvivel.gasgano.",
		    			"org.renvivel.gasgano.keyword.");
	Vector tmpRules;
	try
	{
	    tmpRules = (Vector)objIn.readObject();
	}
	finally
	{
	    // The stream is closed in a finally block so the file is released even when readObject
	    // throws.
	    objIn.close();
	}
	// setup rebuilds the instrument sets from the loaded list, since only the list is stored in
	// the file.
	result.setup(tmpRules);
	return result;
    }

    public void importFile(String fileName)
    {
        try
        {
            this.importFileEx(fileName);
        }
        catch (ClassNotFoundException e)
        {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
            {
                System.out.println("Error importing file: "+fileName+" "+e.toString());
            }
        }
        catch (IOException e)
        {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
            {
                System.out.println("Error importing  file: "+fileName+" "+e.toString());
            }
        }
    }

    public void importFileEx(String fileName)
    throws IOException, ClassNotFoundException
    {
        // Reads the same format as readFileEx but keeps the current rules.
        UpgradingObjectInputStream objIn =
                new UpgradingObjectInputStream(
		    			new FileInputStream(fileName),
		    			"org.renvivel.gasgano.",
		    			"org.renvivel.gasgano.keyword.");
	Vector tmpRules;
	try
	{
	    tmpRules = (Vector)objIn.readObject();
	}
	finally
	{
	    objIn.close();
	}
	// Imported rules are appended after the existing ones through addElement, so each one fires
	// its own table-change event.
	for (Enumeration e=tmpRules.elements(); e.hasMoreElements();)
	{
            addElement(e.nextElement());
	}
    }

    public void writeFile()
    throws IOException
    {
        // Only the rules Vector is written. The instrument index is derived data and is rebuilt by
        // setup when the file is read back.
        ObjectOutputStream objOut =
                new ObjectOutputStream(
                            new FileOutputStream(getTablePath()));
        try
        {
            objOut.writeObject(rules);
        }
        finally
        {
            objOut.close();
        }
    }

    private void setup(Vector ruleList)
    {
        // The enumeration is taken before the fields are replaced.
        Enumeration iRules = ruleList.elements();

        // Both collections are reset before refilling, so any earlier contents are dropped and
        // each rule is indexed exactly once.
        rules = new Vector();
        instRuleSet = new Hashtable();

        while (iRules.hasMoreElements())
        {
            addElement(iRules.nextElement());
        }
    }

    public static void main(String[] args)
    {
        // Exactly one argument is expected, and "-v" prints the usage text instead of being read
        // as a file name.
        if ((args.length != 1) || args[0].equals("-v"))
        {
            System.out.println("RuleTable usage: [-v | <classification.rul file>]");
            System.exit(0);
        }

        File f = new File(args[0]);
        if (!f.exists())
        {
            System.out.println("File "+args[0]+" does not exist.");
            System.exit(0);
        }

        if (!f.canRead())
        {
            System.out.println("Can not read "+args[0]+".");
            System.exit(0);
        }

        RuleTable ruleTable = null;
        // A failed read prints the error and leaves ruleTable null, so nothing is listed.
        try
        {
            ruleTable = RuleTable.readFileEx(args[0]);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Error reading file: "+e.toString());
        }
        catch (IOException e)
        {
            System.out.println("Error reading file: "+e.toString());
        }

        if (ruleTable != null)
        {
            for (int i=0; i<ruleTable.getRowCount(); i++)
            {
                ClassificationRule rule = ruleTable.elementAt(i);

                System.out.print(rule.getInstrument());
                // Pads the instrument to 15 characters. For example, "ABC" is followed by 12
                // spaces, while a name of 15 characters or more gets none and runs into the next
                // column.
                for (int j=rule.getInstrument().length(); j<15; j++)
                {
                    System.out.print(" ");
                }
                System.out.print(rule.getClassification());
                // The classification column is padded the same way to 20 characters, so the rule
                // text starts at a fixed column when the names are short enough.
                for (int j=rule.getClassification().length(); j<20; j++)
                {
                    System.out.print(" ");
                }
                System.out.println(rule.getRule().toString());
            }
        }
    }
}
