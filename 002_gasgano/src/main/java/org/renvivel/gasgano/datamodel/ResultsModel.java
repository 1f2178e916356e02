package org.renvivel.gasgano.datamodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Builds a tree from a results buffer: references hold frames and labels, and labels can hold
 * frames and sub-labels. Tab indentation decides the nesting.
 */
public class ResultsModel
{

	/**
	 * Stores the available References present in a ResultsBuffer
	 */

	private SortedHashtable references=null;

	/**
	 * Counts created references and supplies their names, starting at "Ref 0". cleanup() resets
	 * it.
	 */
	private int refCounter = 0;
	/**
	 * A line starting with this text opens a new reference.
	 */
	private String referenceLabel = "[REFERENCES]";

	/**
	 * The instance is created and then the <code>init()</code> method is called.
	 * The input stream is <i>not</i> closed after reading.
	 *
	 * @param reader The stream input reader.
	 */

	public ResultsModel(BufferedReader reader)
	{
		references = new SortedHashtable();
		// The whole reader is parsed during construction.
		init(reader);
	}

	public ResultsModel()
	{
		references = new SortedHashtable();
	}

	/**
	 * This method initializes the model reading data from a 
	 * Reader. This method can be also invoked to append new entries 
	 * to an existing model. The reader stream is not closed.
	 * 
	 * @param reader The stream input reader.
	 */

	public void init(BufferedReader reader){
		// Layout read here: "[REFERENCES]" opens a reference. A "\t[" line is a label of it, and
		// the following tab-indented lines are that label's frames. A "\t\t[" line is a sub-label
		// with "\t\t" frames. Other non-blank lines are frames of the reference itself.
		try{

			String currentLine = null;
			int lineCounter = 0;
			String refId = "";
			
			ResultsContainer labelContainer = null;
			ResultsContainer subLabelContainer = null;

			ResultsContainer currentRef = null;

			PropertyDB prop = PropertyDB.getInstance();
			boolean verbose = false;
			
			if (prop.isDebug(PropertyDB.debugDataModelChange))
				verbose = true;
			
			// Here we have to consume the line [REF] <ID>
			currentLine = reader.readLine();
			
			while (reader.ready()){
				
				// Starts parsing a new Reference						
				if (currentLine.startsWith(referenceLabel)){
					
					// The name comes from the counter, e.g. the third reference is "Ref 2".
					refId = "Ref " +  String.valueOf(refCounter);

					currentRef = addReference(refId);

					if (verbose)
						System.out.println("Added Reference: << " + 
						currentRef + ">>");
					
					do
					{
						currentLine = reader.readLine();
						currentLine.trim();
						lineCounter++;

						if(!currentLine.equals(""))
						{
							while (reader.ready() && currentLine.startsWith("\t")){
								
								if(currentLine.startsWith("\t["))
								{

									labelContainer = currentRef.addLabel(currentLine);
									
									if (verbose)
										System.out.println("Added Label " + currentLine +
										" to " + currentRef);
									
									currentLine = reader.readLine();
									currentLine.trim();
									lineCounter++;

									// A label's frames end at the next label line of either level.
									while (currentLine.startsWith("\t") 
									&& !currentLine.startsWith("\t[") && !currentLine.startsWith("\t\t["))
									{
										
										if(!currentLine.equals(""))
										{
											labelContainer.addFrame(currentLine);

											if (verbose)
												System.out.println("Adding " + currentLine +
												" to " + labelContainer);
										}
										
										currentLine = reader.ready() ? reader.readLine() : "";
										currentLine.trim();
										lineCounter++;
										
									}
									
									while (reader.ready() && currentLine.startsWith("\t\t")){

										if(currentLine.startsWith("\t\t[")){
											subLabelContainer = labelContainer.addLabel(currentLine);
											
											if (verbose)
												System.out.println("Adding " + subLabelContainer + 
												" to " + labelContainer);
											
											do
											{
												currentLine = reader.ready() ? reader.readLine() : "";
												currentLine.trim();
												lineCounter++;

												if(!currentLine.equals("") && currentLine.startsWith("\t\t") 
												&& !currentLine.startsWith("\t\t["))
												{
													subLabelContainer.addFrame(currentLine);

													if (verbose)
														System.out.println("Adding " + 
														currentLine + " to " + subLabelContainer);
												}
											}
											while(currentLine.startsWith("\t\t") && !currentLine.startsWith("\t\t["));
										}
									}
								}
								// A tab-indented line that is not a label is left for the reference below.
								else
									break;
							}
							
							// A non-blank line reaching this point that does not open a new
							// reference becomes a frame of the current reference.
							if(!currentLine.equals("") && !currentLine.startsWith(referenceLabel)){
								currentRef.addFrame(currentLine);

								if (verbose)
									System.out.println("Adding " + currentLine + " to " + currentRef);
							}
						}
						
					}
					
					while (!currentLine.startsWith(referenceLabel) && reader.ready());
				}
				else
					currentLine = reader.readLine();
			}			
		}
		
		catch (IOException e)
		{
			System.err.println("gasgano: problem with reading results buffer");
		}
	}
	
	/**
	 * Single-level variant: any "[" line other than the reference label is a label, and the lines
	 * up to the next "[" line are its frames. There are no sub-labels and no verbose output.
	 */
	public void init2(BufferedReader reader){

		try{
			String currentLine = null;
			int lineCounter = 0;

			ResultsContainer currentContainer = null;
			ResultsContainer labelContainer = null;
		
			// Here we have to consume the line [REF] <ID>
			
			currentLine = reader.readLine();
			
			while (reader.ready()){
				
				// Starts parsing a new Reference						
				if(currentLine.startsWith(referenceLabel)){

					currentContainer = addReference("Ref " + String.valueOf(refCounter));
					
					do{
	
						currentLine = reader.readLine();
						lineCounter++;
						
						// Blank lines belong to nothing.
						if(currentLine.equals("")){
							// blank lines to skip
						}
						else if(currentLine.startsWith("[")){
	
							// a label? One label may follow another.
							while (currentLine != null && currentLine.startsWith("[")
								&& !currentLine.startsWith(referenceLabel)){
								
								labelContainer = currentContainer.addLabel(currentLine);
	
								currentLine = reader.readLine();
	
								// A label's frames run up to the next line starting with "[", or to the
								// end of the input.
								while(currentLine != null && !currentLine.startsWith("[")){
									if(!currentLine.equals("")){
										labelContainer.addFrame(currentLine);
									}
	
									// next line
									currentLine = reader.readLine();
								}
	
								// Now we're pointing to the next label, the next reference or the end
	
							}
		
						}
						else{
							// a frame of the reference
							currentContainer.addFrame(currentLine);
						}
						
					}
					
					while(currentLine != null && !currentLine.startsWith(referenceLabel) && reader.ready());
				}
				else
					currentLine = reader.readLine();
			}			
		}
		catch (IOException e)
		{
			System.err.println("gasgano: problem with reading results buffer");
		}
	}

	/**
	 * Opens a pack information file for reading. A default file name is used 
	 * when none is given; the program exits if the file cannot be read.
	 */

	public BufferedReader tmpAssessTiraPackInfo(String fileName){
	
		BufferedReader br=null;
		
		String filename = "PACK.66.A-0597D.info";
		filename = "PACK.66.A-0307A.info";

		if(fileName != null){
			filename = fileName;
		}
	
		File file = new File(filename);
	
		// A missing or unreadable file terminates the whole JVM with status -1. A later opening
		// failure is only printed, and null is returned.
		if(!file.exists() || !file.canRead()){
			System.out.println("File non existent or not readable");
			System.exit(-1);
		}
	
		try{
			FileReader fr = new FileReader(filename);
			br = new BufferedReader(fr);
		}
	
        catch (Exception e){
			System.err.println(e);
		}
		
		return br;
	}

	
	/**
	 * A method to display to the standard output the data set model.
	 */
	public void displayModel(){
		
		// Output indentation: reference frames by 3 spaces, labels by 7, label frames by 14.
		System.out.println("References: " + getReferenceCount());
		
		for(Enumeration e = references.elements(); e.hasMoreElements(); ){
            ResultsContainer r = (ResultsContainer) e.nextElement();
			System.out.println(r);
			for(Enumeration e1 = r.getFramesSet().elements(); e1.hasMoreElements(); ){
                ResultsComponent comp = (ResultsComponent) e1.nextElement();
				System.out.println("   " + comp);
			}

			for(Enumeration e2 = r.getLabelsSet().elements(); e2.hasMoreElements(); ){
                ResultsContainer l = (ResultsContainer) e2.nextElement();
				System.out.println("       " + l);
				for(Enumeration e3 = l.getFramesSet().elements(); e3.hasMoreElements(); ){
                    ResultsComponent comp1 = (ResultsComponent) e3.nextElement();
					System.out.println("              " + comp1);
				}
			}
		}

	}
	
	/**
	 * Cleanup the QC model. All references are removed and the reference 
	 * counter is reset.
	 */
	public void cleanup(){

		// Resetting the counter makes the next reference "Ref 0" again.
		refCounter = 0;
		references.clear();
	}

	/**
	 * Lookup of a reference by name within the main set is not supported.
	 * 
	 * @param name The name of the reference to be found 
	 * @return always <tt>null</tt>
	 */
	public ResultsContainer findReference(String name){
		
		// Always null. Use findReference(getReferenceSet(), name) to search the main set.
		return null;
	}
	
	/**
	 * Finds a reference having a given name with the scope of a specific 
	 * set of references
	 * 
	 * @param set The set of references to be searched.
	 * @param name The name of the reference to be found 
	 * @return the reference if any or <tt>null</tt>
	 */
	public ResultsContainer findReference(SortedHashtable set, String name){
		
		return (ResultsContainer)set.get(name);
	}

	/**
	 * Returns the number of references in the model.
	 * 
	 * @return The number of references.
	 */
	
	public int getReferenceCount(){
		
		return references.size();
	}
	
	/**
	 * Returns the <code>ResultsContainer</code> specified by the argument. 
	 * 
	 * @param index The index of the requested <code>ResultsContainer</code>.
	 * @return The appropriate <code>ResultsContainer</code> <code>null</code> if no
	 * 		such component exists.
	 * 
	 */
	public ResultsContainer getReferenceAt(int index){
		
		return (ResultsContainer)references.elementAt(index);
	}
	
	/**
	 * Gets the Index of a <tt>ResultsContainer</tt> which should be a <i>reference</i> 
	 * within the set.
	 * 
	 * @param container The <code>ResultsContainer</code> of interest.
	 * @return The index of the container, -1 if no such component exists.
	 */
	public int getIndexOfReference(ResultsContainer container){
		
		return references.indexOf(container);
	}


	/**
	 * Gets the reference set for the current QC model. This set 
	 * includes all references. Labels are all defined in the context 
	 * of the set of labels.
	 * 
	 * @see ResultsContainer
	 * @return The set of references.
	 */
	public SortedHashtable getReferenceSet(){
		
		// Live table: changes made by the caller change the model.
		return references;
	}
		
	/**
	 * Adds a reference (<tt>ResultsContainer</tt>) with the given name to the collection
	 * of references, unless one with that name already exists.
	 * 
	 */
	public ResultsContainer addReference(String name){
		return addReference(references, name);
	}
	
	/**
	 * Adds a reference (<tt>ResultsContainer</tt>) with the given name to a set specified by the 
	 * caller, unless one with that name already exists.
	 * 
	 * @param set The set into which the new <tt>ResultsContainer</tt> is added to.
	 */
	private ResultsContainer addReference(SortedHashtable set, String name){
	
		ResultsContainer r = findReference(set, name);
		
		// The counter advances only when a container is created, so reusing a name does not skip a
		// number.
		if(r == null){
			r = new ResultsContainer('r', name);
			set.put(name, r);
            refCounter++;
		}
		
		return r;
	}
	
	
	/**
	 * Expects exactly one argument, the path of a results buffer. Any other argument count does
	 * nothing.
	 */
	public static void main(String[] args){

		ResultsModel me = null;
		FileReader fr = null;
		BufferedReader reader = null;

		if (args.length==1)
		{
						
			System.out.println(args[0]);
			File file = new File(args[0]);
			
			if (!file.exists() || !file.canRead())
			{
				System.out.println("File non existent or not readable");
				System.exit(-1);
			}
			else
			{
				try{
					fr = new FileReader(args[0]);
					System.out.println("File opened");
					reader = new BufferedReader(fr);
				}
    			catch (Exception e){
					System.err.println(e);
				}
				
				me = new ResultsModel(reader);
				me.displayModel();
			}
		}
	}
}
