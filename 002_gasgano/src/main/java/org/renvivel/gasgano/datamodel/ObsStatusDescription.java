package org.renvivel.gasgano.datamodel;

import java.util.Vector;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * A utility that can supply the Status description of an Observation to the <code>Observation</code> 
 * Data Model object
 */
public class ObsStatusDescription implements ObservationDescription {
	
	/**
	 * Program whose statuses are currently held in obStatusDic; a different program ID triggers a
	 * new database query.
	 */
	private String currentProgram = null;
	private String password = null;
	private OBStatusDictionary obStatusDic = null;
	private PasswordSource passwordSource = null;
	
	private static final String NO_STATUS_INFO = "no status available";
	
	// Table and field names used in the database query for the status of the OBs
	// of a given Program.
	private final String dbTable = "obrep2..obs_blocks";
	private final String dbStatusField = "status";
	private final String dbPidField = "run_id";
	private final String dbObIdField = "ob_id";
	
	/**
	 * Constructor of a default ObservationDescription instance. 
	 */
	public ObsStatusDescription(){
		
		// Add the OBS.NAME keyword into the default keyword query
		Keyword[] keywords = new Keyword[1];
		// OBS.NAME must be in the shared default keyword query, because setDescription looks for
		// it among getDefaultKeywordQuery() entries.
		keywords[0] = new Keyword("OBS.NAME", null);
		FitsFileOBComponent.addToDefaultKeywordQuery(keywords);
		
		obStatusDic = new OBStatusDictionary();

	}
	
	/**
	 * Sets the source the password is taken from. 
	 */
	public void setPasswordSource(PasswordSource passwordSource){
		this.passwordSource = passwordSource;
	}
	
	/**
	 * Provides the password either by prompting the user (for UI mode)
	 * or simply reading the PasswordSource (for Batch mode)
	 */
	private String getPassword(){
		
		String password = null;

		if(passwordSource == null){
			// No password source set: use an empty password
			password = new String("");
		}
		else{
			PropertyDB db = PropertyDB.getInstance();
			String login = db.getProperty("DB_USER_NAME");
			password = passwordSource.getPassword(login, "Enter OB Database password", "OB_STATUS_FROM_DB_REQUIRED");
		}

		return password;
	}

	/**
	 * Sets an appropriate description to the <code>Observation</code> used as an argument. 
	 * 
	 * @param observation The <code>Observation</code> instance to be described..
	 * @param obComponent A component containing the information needed to compose the description.
	 */
	@Override
	public void setDescription(Observation observation, OBComponent obComponent){


		String obId = null;
		String obName = null;
		String programId = null;
		String desc = null;
		
		
			// Available data will be: OB Name, OB ID and Status 

			if (obComponent instanceof FitsFileOBComponent)
			{
				FitsFileOBComponent component = (FitsFileOBComponent)obComponent;
				Keyword[] obHdrStatusKw = FitsFileOBComponent.getDefaultKeywordQuery();
				
				// Get OB ID, OB Name and Program
				obId = observation.getId();				
				
				// Only OBS.NAME is registered here, so programId stays null unless an
				// OBS.PROG.ID entry is present in the default query; getStatus then returns an
				// empty status. The loop stops as soon as both values are found.
				for(int j=0; j<obHdrStatusKw.length; j++){
					if(obHdrStatusKw[j].getName().equals("OBS.NAME")){
						if(obHdrStatusKw[j].getValue() != null)
						obName = obHdrStatusKw[j].getValue();
					}
					else if(obHdrStatusKw[j].getName().equals("OBS.PROG.ID")){
						if(obHdrStatusKw[j].getValue() != null)
						programId = obHdrStatusKw[j].getValue();
					}
					
					if((programId != null) && (obName != null))
						break;
				}

				// OB NAME can be null
				if(obName == null)
					obName = new String("");
			
						
							
				desc = getStatus(programId, obId);
				
				// For example, ID "42", name "ABC" and status "(done)" give "42    ABC (done)":
				// four spaces after the ID, one after the name.
				desc = new String(obId + "    " + obName + " " + desc);
				observation.setDescription(desc);
			}

	}
	
	/**
	 * Gets the status information of a newly added OB. The database is queried again
	 * every time an OB from a different Program is added.
	 *
	 * @param programId The program ID so that we can query the database correctly
	 * @param obId The Observation ID for which to get the associated Status information
	 *
	 * @return A String containing the Status information.
	 */
	public String getStatus(String programId, String obId){
	
		String status = null;
		Vector obIds = null;
		String curStatus = null;
		
		// A null or "Unknown Program" ID yields an empty status and no database query.
		if((programId == null) || programId.equals("Unknown Program"))
		{
			status = new String("");
		}
		else{
			// Check to see whether the status info has already been retrieved for a OB
			// from the Program currently being added. If so, no operation will occur
			if((currentProgram == null) || (! currentProgram.equals(programId))){
				obIds = new Vector(1);
				DFSDataModel.getDataModel();
				PropertyDB prop = PropertyDB.getInstance();
				String dbUser = prop.getProperty("DB_USER_NAME");
				
				obIds.addElement(programId);
				
				obStatusDic.clear();
				// currentProgram is set before the query runs, so a failed query is not repeated
				// for the same program. Its later OBs all get the no-status text.
				currentProgram = programId;

				String dbUrl = prop.getProperty("DB_SERVER_URL");
				// A failure is only printed; description building continues with an empty
				// dictionary.
				if(! obStatusDic.fillFromDatabase(dbUrl, dbUser, getPassword(), dbTable, dbStatusField, dbPidField, dbObIdField, obIds))
					System.out.println("Database error: " + obStatusDic.getErrorMessage());
				
			}
			curStatus = (String) obStatusDic.get(obId);
			if(curStatus == null)
				status = new String("(" + NO_STATUS_INFO +")");
			else{
				// A status code with no known description is shown as the raw code, e.g. "(X)".
				String newStatus = obStatusDic.getStatusDescription(curStatus);
				if(newStatus == null){
					status = new String("(" + curStatus + ")");
				}
				else{
					status = new String("(" + newStatus + ")");
				}
			}

		}
		return status;
		
	}
}
