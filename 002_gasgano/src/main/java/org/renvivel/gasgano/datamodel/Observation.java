package org.renvivel.gasgano.datamodel;

import java.util.Enumeration;

import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * This class represents an observation.  The most important information that a
 * observation holds  are: <br> <ul><li> An ID, which is unique withing an
 * instance of the data model that it is associated with. <li> A collection of
 * files as members of the observation. <li> A collection of intermediate and 
 * calibration products as members of the observation.
 * </ul>
 * A observation is normally a member of a program, which is represented by the 
 * <code>Program</code> class. If this association is broken, the
 * <code>null</code> value is returned.<br><br>
 */
public class Observation {

	/**
	 * The ID associated with this observation
	 */
	private String id = null;
	/**
	 * The description of this observation
	 */
	private String desc = null;
	/**
	 * The program to which this observation is associated
	 */
	private Program program = null;
	/**
	 * A collection of files associated with this observation
	 */
	private SortedHashtable obComponents = null;
	/**
	 * A collection of intermediate and calibration products associated with this observation
	 */
	private SortedHashtable intermediates = null;
		
	
	/**
	 * Create a new instance of this class.
	 *
	 * @param id The ID associated with the observation. This is normally a number which 
	 *  	is unique in the context of the data model itself, not only the
	 *  	the associated Program 
	 */
	public Observation(String id) {
		
		this.id 		= id;
		// The two collections are built with different SortedHashtable constructors, so their
		// behaviour can differ.
		obComponents	= new SortedHashtable(true);
		intermediates 	= new SortedHashtable();
	}

	/**
	 * Returns the ID associated with this observation.
	 *
	 * @return The ID of the observation. This ID is unique in the context of the 
	 * 		containing program.
	 */
	public String getId() {
		
		return id;
	}
	
	/**
	 * Returns a description string for this observation. If there is no description set, the 
	 * return value is the same as the string return by the 
	 * <code>getID()</code> method.
	 * 
	 * @return A description string for an observation. This is the observations toString.
	 * 	   
	 * see #setDescription(String)
	 */
	@Override
	public String toString() {
		
		String s = null;
		
		// Without a description the ID is the display label.
		if (desc == null){
			s = getId();
		}
		else{
			s = desc;
		}
	
		return s;
	}
	
	/**
	 * Provide a description string for this observation. This method
	 * is useful if you want to be able to get user friendly title for the 
	 * observation.
	 * 
	 * @param desc A descritpion for this observation
	 * see #toString()
	 */
	public void setDescription(String desc) {
		
		this.desc = desc;
	}
	
	/**
	 * Add an OB component which belongs to this observation.
	 *
	 * @param component The OB component associated with this observation
	 */
	public void addObComponent(OBComponent component) {
	
		// A component whose ID is already present is ignored, so the first one added stays. The
		// component must not be null.
		if( getComponent(component.getId()) == null ) {
			obComponents.put(component.getId(), component);
		}
	}
	
	/**
	 * Remove an OB component from this observation.
	 *
	 * @param component The OB component which has to be removed from this observation.
	 */
	public void removeObComponent(OBComponent component) {
		
		// Remove the OB component from the observation		
		obComponents.remove(component.getId());				
	}
	
	/**
	 * A lookup method to find a OB component in this observation.
	 *
	 * @param id The ID of the OB component that has to be found in this
	 *       observation.
	 *
	 * @return The <code>OBComponent</code>.
	 */
	public OBComponent getComponent(String id) {

		// null when no component has this ID.
		return (OBComponent) obComponents.get(id);
	}
	
	/**
	 * Checks whether the <tt>observation</tt> includes any <tt>OBComponent</tt>s
	 * or intermediates.
	 * 
	 * @return <code>true</code> if the <tt>Observation</tt> set is empty.
	 */
	public boolean isEmpty(){
		// True only when there are neither components nor intermediates.
		return obComponents.isEmpty() && intermediates.isEmpty();
	}
	
	/**
	 * Get a collection of all the OB components associated with the observation.
	 * The collection returned is <i>not</i> a copy, but a reference to
	 * the internal data structure.
	 * 
	 * @return The <code>Set</code> of <tt>OBComponent</tt>s.
	 */
	public SortedHashtable getComponents() {
		
		// Live table: changes made by the caller change this observation.
		return obComponents;
	}
	
	/**
	 * Returns the <code>OBComponent</code> specified by the argument. 
	 * 
	 * @param index The index of the requested <code>OBComponent</code>.
	 * @return The appropriate <code>OBComonent</code> <code>null</code> if no
	 * 		such component exists.
	 * 
	 */
	public OBComponent getComponentAt(int index){
		
		return (OBComponent)obComponents.elementAt(index);
	}	
	
	/**
	 * Gets the Index of a <code>OBComponent</code> within the set.
	 * 
	 * @param component The OB component of interest.
	 * @return The index of the OB component, -1 if no such component exists.
	 */
	public int getIndexOfComponent(OBComponent component){
		
		return obComponents.indexOf(component);
	}
	
	/**
	 * Returns the number of files associated with this observation.
	 * 
	 * @return The number of file.
	 */
	public int getComponentCount(){
		
		return obComponents.size();
	}
	
	/**
	 * Removes all files from the observation.
	 */
	public void cleanup() {

		// Only components are cleared. Intermediates and the description remain, so isEmpty() can
		// still be false afterwards.
		obComponents.clear();
	}

	/**
	 * Sets a program, with which this observation will be associated
	 *
	 * @param program A <code>Program</code> that this observation will become a member of
	 */
	public void setProgram(Program program) {
		
		this.program = program;
	}

	/**
	 * Gets the program, with which this observation is associated
	 *
	 * @return The <code>Program</code> associated with the ob, <code>null</code> if no 
	 * such association has been established.
	 */
	public Program getProgram() {

		return program;
	}

	/**
	 * Finds an <tt>InterContainer</tt> within this <tt>observation<tt/> with the specified ID.
	 * 
	 * @param id Identifier of the sought for <tt>InterContainer</tt>.
	 * @return The <tt>InterContainer</tt> specified by the argument, <tt>null</tt> 
	 * if no such <tt>InterContainer</tt> exists.
	 */
	public InterContainer findIntermediate(String id){
		
		return (InterContainer) intermediates.get(id);

	}
	
	/**
	 * Adds a <tt>InterContainer</tt> within this <tt>observation<tt/> with the specified ID.
	 * 
	 * @param id The ID of the <tt>InterContainer</tt> to be added.
	 */
	public InterContainer addIntermediate(String id){
		
		InterContainer inter = null;
		
		// An existing container with this ID is returned unchanged, never replaced.
		inter = findIntermediate(id);
		if(inter == null){
			inter = new InterContainer(id);
			intermediates.put(id, inter);
		}
		
		return inter;
	}	
		
	/**
	 * Gets the collection of intermediate products associated with this observation.
	 * The collection returned is <i>not</i> a copy, but a reference to
	 * the internal data structure.
	 * 
	 * @return The <code>Set</code> of catalogoue and calibration elements.
	 */
	public SortedHashtable getIntermediates() {
		
		return intermediates;
	}
	
	/**
	 * Returns the <code>InterContainerID</code> specified by the argument. 
	 * 
	 * @param index The index of the requested <code>InterContainerID</code>.
	 * @return The appropriate <code>InterContainerID</code> <code>null</code> if no
	 * 		such component exists.
	 * 
	 */
	public InterContainer getIntermediateAt(int index){
		
		return (InterContainer)intermediates.elementAt(index);
	}	
	
	/**
	 * Gets the Index of a <tt>InterContainer</tt> within the set.
	 * 
	 * @param container The <tt>InterContainer</tt> of interest.
	 * @return The index of the <tt>InterContainer</tt>, -1 if no such component exists.
	 */
	public int getIndexOfIntermediate(InterContainer container){
		
		return intermediates.indexOf(container);
	}
	
	/**
	 * Returns the number of <code>InterContainers</code> associated with this observation.
	 * 
	 * @return The number of <code>InterContainers</code>.
	 */
	public int getIntermediateCount(){
		
		return intermediates.size();
	}
	
	/**
	 * Removes a Catalogue / Calib contaier from the observation.
	 * 
	 * @param container The <tt>InterContainer<tt/> to be removed.
	 */
	public void removeIntermediate(InterContainer container){

		// Remove the container from the observation		
		intermediates.remove(container.getId());
	}


	/**
	 * Gets a collection of all the elements associated with an 
	 * observation. An element is either a single file, (OBComponent)
	 * a catalogue container or a calibration container. If only one kind of
	 * element is present, the internal structure is returned, otherwise a new
	 * collection holding both.
	 * 
	 * @return The <code>Set</code> of catalogoue and calibration objects.
	 */
	public SortedHashtable getDescendants() {
		
		SortedHashtable res = null;
		
		// With no intermediates the live component table is returned, also when both are empty.
		// With no components the live intermediate table is returned. Only when both are present
		// does the caller get a separate table.
		if(getIntermediateCount() == 0){
			res = getComponents();
		}
		else if(getComponentCount() == 0){
			res = getIntermediates();
		}
		else{
			// Intermediates are copied first, then components. A component whose key equals an
			// intermediate's key replaces it in the merged table only.
			res = new SortedHashtable(true);
			for(Enumeration e = intermediates.keys(); e.hasMoreElements(); ){
				Object next = e.nextElement();
				res.put(next, intermediates.get(next));
			}
			for(Enumeration e = obComponents.keys(); e.hasMoreElements(); ){
				Object next = e.nextElement();
				res.put(next, obComponents.get(next));
			}
		}
		
		return res;
	}
}
