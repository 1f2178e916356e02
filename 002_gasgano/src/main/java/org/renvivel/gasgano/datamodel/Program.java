package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * This class represents a program.  The most important information that a
 * program holds  are: <br> <ul><li> An ID, which is unique withing an instance 
 * of the data model that it is associated with. <li> A collection of
 * observations. These observations are actually <code>Observation</code>
 * </ul>
 */
public class Program {

	/**
	 * The ID associated with this program
	 */
	private String		id = null;
	/**
	 * The description of this program
	 */
	private String 		desc = null;
	/**
	 * A <tt>ObservationDescription</tt> which can be used to provide appropriate 
	 * description to <tt>Observation</tt> when they are being added to this <tt>Program</tt>.
	 */
	private static ObservationDescription obsDescFactory = null;
	/**
	 * A collection of observations associated with this program.
	 */
	private SortedHashtable observations = null;
	/**
	 * A collection of items related to the <tt>Directoy</tt> information of a 
	 * <tt>Program</tt>
	 */
	private SortedHashtable directory = null;
	/**
	 * A collection of items related to the <tt>Telescope</tt> information of a 
	 * <tt>Program</tt>
	 */
	private SortedHashtable telescope = null;
	
	
	/**
	 * Create a new instance of this class.
	 *
	 * @param id The ID associated with the program. This is normally a number which 
	 *  	is unique in the context of the data model itself
	 */
	public Program(String id) {
		
		// Telescope and directory stay null until their setters are called.
		this.id 		= id;
		this.observations = new SortedHashtable();
	}
	
	/**
	 * A <tt>ObservationDescription</tt> provides appropriate description to 
	 * <tt>Observation</tt>s to be added to <tt>Program</tt>s. 
	 * 
	 * @param obsDescFactory A <tt>ObservationDescription</tt> which can be used 
	 * to provide appropriate description to <tt>Observation</tt> when they are 
	 * being added to this <tt>Program</tt>.
	 */
	public static void setDefaultObservationDescription(ObservationDescription obsDescFactory){
		
		// Static, so one factory serves every Program. Replacing it affects only observations
		// created afterwards, not existing descriptions.
		Program.obsDescFactory = obsDescFactory;
		
	}
	
	/**
	 * Gets the <tt>ObservationDescription</tt> object that returns descriptions to be applied to
	 * to <tt>Observation</tt>s to be added to <tt>Program</tt>s. 
	 * 
	 * @return The default Observation description.
	 */
	public static ObservationDescription getDefaultObservationDescription(){
		
		return obsDescFactory;
		
	}

	
	/**
	 * Returns the ID associated with this program.
	 *
	 * @return The ID of the program.
	 */
	public String getId() {

		return id;
	}
	
	/**
	 * Returns a description string for this program. If there is no description set, the 
	 * return value is the same as the string return by the 
	 * <code>getID()</code> method.
	 * 
	 * @return A description string for an program. This program toString.
	 * 	   
	 * see #setDescription(String)
	 */
	@Override
	public String toString() {
		
		String s = null;
		
		if (desc == null){
			s = getId();
		}
		else{
			s = desc;
		}
	
		return s;
	}
	
	/**
	 * Provide a description string for this program. This method
	 * is useful if you want to be able to get user friendly title for the 
	 * program.
	 * 
	 * @param desc A descritpion for this program
	 * see #toString()
	 */
	public void setDescription(String desc) {
		
		this.desc = desc;
	}
	
	/**
	 * Adds an Observation to this <tt>Program</tt>. The new <tt>Observation</tt> ID must be specified
	 * by the caller.
	 * 
	 * @param obsId The ID of the <tt>Observation</tt> to be added.
	 * @param component A component <tt>OBComponent</tt> associated with the <tt>Observation</tt> which 
	 * is being created. The Factory <tt>ObservationDescription</tt> can use this component to
	 * retrieve internal information (e.g. OB name, program I.D. etc.)
	 * 
	 * @return The new created <tt>Observation</tt>. If the <tt>Observation</tt> already 
	 * exists, it will be returned instead.
	 */
	public Observation addObservation(String obsId, OBComponent component){
	
		// notCreated is true exactly when a new Observation is built in this call.
		boolean notCreated = false;	
		
		Observation obs = findObservation(obsId);
		
		if( obs == null ) {
			obs = new Observation(obsId);
			notCreated = true;
			
			PropertyDB prop = PropertyDB.getInstance();
			// The message is printed only at debug level 1.
			if(prop.isDebug(PropertyDB.debugDataModelChange))
				System.out.println("Observation " + obsId + " Added to Prog " + id);
		}

		// Add the Observation to the Program. A new description can now be calculated and set
		if(notCreated){
			// The description is set before the observation is stored, and only once per new
			// observation. For an existing observation the component argument is ignored and the
			// description is not recomputed. Without a factory the ID serves as the label.
			if(Program.obsDescFactory != null){
				Program.obsDescFactory.setDescription(obs, component);
			}
			// Observations are keyed by obsId, the same key findObservation uses.
			observations.put(obsId, obs);
		}
		
		return obs;
	}
	
	/**
	 * Remove an Observation from this <tt>Program</tt>. 
	 * 
	 * @param obsId The ID of the <tt>Observation</tt> to be removed.
	 */
	public void removeObservation(String obsId){
		
		// Remove the Observation from the program		
		observations.remove(obsId);
	}
	
	/**
	 * Provides an <tt>Observation</tt> whose ID is specified by the <tt>String</tt> object 
	 * passed as argument. If the <tt>Observation</tt> does not exist, a <tt>null</tt> is returned
	 * 
	 * @param obsId The ID of the <tt>Observation</tt> to be found.
	 * 
	 * @return The <tt>Observation</tt> if found, <tt>null</tt> otherwise
	 */
	public Observation findObservation(String obsId){
	
		return (Observation) observations.get(obsId);
	}
	
	/**
	 * Checks whether this <tt>Program</tt> includes any <tt>Observation</tt>s.
	 * 
	 * @return <tt>true</tt> if this <tt>Program</tt> is empty, <tt>false</tt> otherwise
	 */
	public boolean isEmpty(){
		return observations.isEmpty();
	}
	
	/**
	 * Get all the <tt>Observation</tt>s associated with the <tt>Program</tt>.
	 * The collection returned is <i>not</i> a copy, but a reference to
	 * the internal data structure.
	 * 
	 * @return The set of <tt>Observation</tt>s.
	 */
	public SortedHashtable getObservationSet() {
		
		// Live table: changes made by the caller change this program.
		return observations;
	}
	
	/**
	 * Returns the <code>Observation</code> specified by the argument. 
	 * 
	 * @param index The index of the requested <code>Observation</code>.
	 * @return The appropriate <code>Observation</code> <code>null</code> if no
	 * 		such component exists.
	 * 
	 */
	public Observation getObservationAt(int index){
		
		return (Observation)observations.elementAt(index);
	}	
	
	/**
	 * Gets the Index of an <code>Observation</code> within the set.
	 * 
	 * @param observation The Observation of interest.
	 * @return The index of the Observation, -1 if no such Observation exists.
	 */
	public int getIndexOfObservation(Observation observation){
		
		return observations.indexOf(observation);
	}
	
	/**
	 * Returns the number of <code>Observation</code>s associated with this <tt>Program</tt>.
	 * 
	 * @return The number of observations.
	 */
	public int getObservationCount(){
		
		return observations.size();
	}
	
	/**
	 * Removes all <tt>Observation</tt>s from this <tt>Program</tt>.
	 */
	public void cleanup() {

		// Only observations are cleared. Telescope, directory and description remain.
		observations.clear();
	}
	
	/**
	 * Sets the telescope related information of a <tt>Program</tt>. The argument passed 
	 * can specify the details of the observing telescope (e.g. VLT, NTT etc) or the 
	 * instrument name or site (e.g. La Silla). 
	 * 
	 * @param set The set of telescope description entries.
	 */
	public void setTelescope(SortedHashtable set){
		
		// The set is stored by reference, not copied.
		telescope = set;
		
	}

	/**
	 * Returns the telescope related information of a <tt>Program</tt>. 
	 * 
	 * @return The set object containing various telescope description entries.
	 */
	public SortedHashtable getTelescope(){
		
		return telescope;
	}
	
	/**
	 * Sets the direcory related information of a <tt>Program</tt>. The set passed as argument 
	 * provides the list of directories of interests to be associated with this <tt>Program</tt>. 
	 * 
	 * @param set The set of all the directories ref element associated with the <tt>Program</tt>.
	 */
	public void setDirectory(SortedHashtable set){
		
		directory = set;
		
	}

	/**
	 * Returns the directories related information of a <tt>Program</tt>. 
	 * 
	 * @return The set containing all associated directory desriptions.
	 */
	public SortedHashtable getDirectory(){
		
		return directory;
	}
}
