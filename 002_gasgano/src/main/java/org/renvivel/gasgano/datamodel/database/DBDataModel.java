package org.renvivel.gasgano.datamodel.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.ProgramDescription;
import org.renvivel.gasgano.datamodel.ObsStatusDescription;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Main class for the data model based on DB connections.
 */
public class DBDataModel extends DataModelChangeNotifier {

    private DBContainer programs = null;
    private DBContainer telescopes = null;
    private ProgramDescription progDescFactory = null;
    private OBComponentFilter fileFilter = null;

    private boolean visualDebug = false;
    private DBTranslation translationTable = null;
    private int filesCount = 0;
    private int initialChunkSize = 500;

    private String errorMessage = null;

    private PasswordSource passwordSource = null;
    private boolean dataModelUpdating = false;

    private int knownMaxRow;
    private boolean dataEndReached;

    private String serverURL  = null;
    private String userName   = null;
    private String passWord   = null;
    /**
     * Non-null from a successful init until cleanup; while it is set, init skips the password
     * prompt.
     */
    private String permanentPassWord  = null;

    
    /**
     * Kept after init so connectionLost can reconnect with the same user and password.
     */
    private Properties connectionProperties = null;

    private Connection permanentConnection = null;

    /**
     * Its id is copied into the placeholder children created by collapseContainer.
     */
    private DBContainer dummyBox = new DBContainer('a',"Loading");

    
    /**
     * Set to true when the database appears to be extended with specialised
     * instrument data products tables.
     */
    private boolean extendedDatabase = false;

    /**
     * Hastabletable that maps instrument names to lists of extension tables.
     */
    private SortedHashtable instToTable = null;

    /**
     * Hastabletable that maps table names to Hastabletables
     * of keyword translations 
     */
    private SortedHashtable tableToMap = null;

    
    
    /**
     * Constructor of the data model. Tables will not be filled with data until
     * the method {@link org.renvivel.gasgano.datamodel.database.DBDataModel#init}
     * has been invoked.
     */
    public DBDataModel() {
        // Created here so the program and telescope getters work before init. The extension maps
        // stay null until init, and cleanup allows for that.
        programs = new DBContainer();
        telescopes = new DBContainer();

        translationTable = new DBTranslation();
        connectionProperties = new Properties();
    }

    private static boolean isDebug(int flag)
    {
        return PropertyDB.getInstance().isDebug(flag);
    }
    
    /**
     * Initialise the DBDataModel. This fills the data model with programs;
     * observations and data products vectors are filled when needed by the
     * expand method (lazy loading).
     *
     * @return true if initialisation was successful; false otherwise. Use
     *         {@link org.renvivel.gasgano.datamodel.database.DBDataModel#getErrorMessage}
     *         from here to determine what went wrong.
     */
    public boolean init() {
    	
        // Starts from empty containers and new extension maps, so init can be called again on the
        // same object.
        programs.clear();
        telescopes.clear();
        instToTable = new SortedHashtable();
        tableToMap = new SortedHashtable();


        serverURL  = PropertyDB.getInstance().getProperty("DBOBS_SERVER_URL");
        userName   = PropertyDB.getInstance().getProperty("DBOBS_USERID");

        if (permanentPassWord == null) {
            // passwordSource must be set before the first init. Later calls reuse the password
            // from the last successful init until cleanup clears it.
            passWord  = passwordSource.popupPasswordPrompt(userName,
                                                           "Enter Observations Database password",
                                                           "DBOBS_REQUIRED");
        } 

        connectionProperties.put("user", userName);
        connectionProperties.put("password", passWord);
        
        // An empty password ends init before any connection is tried and leaves errorMessage
        // unchanged.
        if (passWord.equals("")) {
            // don't generate an error message
            return false;
        }
        
        String driverName = "com.sybase.jdbc.SybDriver";
        try {
            // Loading the driver class lets DriverManager find a driver for serverURL.
            Class.forName(driverName);
        } catch (java.lang.ClassNotFoundException e) {
            System.err.println("Could not load Sybase JDBC\n"+ e);
            return false;
        }

        if (isDebug(PropertyDB.debugDatabase)) System.out.println("Establishing connection......");

        try {
            permanentConnection = DriverManager.getConnection(serverURL,
                                                              connectionProperties);
        } catch (SQLException e) {
            System.err.println("Connection Failed" + e);
            return false;
        }

        if (isDebug(PropertyDB.debugDatabase)) System.out.println("Connection established");

        // Needs the open connection, and must run before any frames are filled, since
        // fillObservation and selectSingleFrame use the tables it records.
        determineExtensions();
        
        // isUpdating reports true while programs load, so callers can defer model access.
        dataModelUpdating = true;

        // Initialize the vectors: default program and calibrations:
        if (!createProgramsForDefault()) {
            System.err.println(getErrorMessage());
            dataModelUpdating = false;
            return false;
        }

        if (isDebug(PropertyDB.debugDatabase))
            System.err.println("DBDataModel.init completed");

        dataModelUpdating = false;
        // Remembered only after success, so a failed attempt prompts again next time.
        permanentPassWord = passWord;
        return true;
    }

    /**
     * Reset all data model without notifying listeners. The method first clears
     * all containers and finally the DB connection is closed.
     */
    public void cleanup() {
        if (programs != null)
            programs.clear();
        if (telescopes != null)
            telescopes.clear();
        if (instToTable != null)
            instToTable.clear();
        if (tableToMap != null)
            tableToMap.clear();

        // Forces a password prompt at the next init.
        permanentPassWord = null;
        
        if (permanentConnection != null) {
            try {
                // The closed connection stays referenced until init replaces it.
                permanentConnection.close();
            } catch (SQLException e) {
                System.err.println("Could not close connection: " + e);
            }
        }
    }


    /**
     * Determine whether the data model is being updated. This method is
     * useful to decide whether pending data model access commands should be
     * deferred until the update process is finished. This method must be
     * reimplemented by children classes that actually perform data model
     * update.
     *
     * @return true if the data model is currently being created.
     */
    public boolean isUpdating() {
        return dataModelUpdating;
    }

    /**
     * This method is here for compatibility with {@link RuntimeDataModel}
     * Get the number of items in the service, which is always zero.
     *
     * @return file count, which is always zero.
     */
    public int getFilesCount() {
        return filesCount;
    }

    /**
     * This method is here for compatibility with {@link RuntimeDataModel}.
     * It gets the filter to retrieve those file that are included in the
     * data model. Here, this method returns always null.
     *
     * @return OBComponentFilter
     *
     * @see org.renvivel.gasgano.datamodel.RuntimeDataModel
     */
    public OBComponentFilter getFileFilter() {
        return fileFilter;
    }

    /**
     * Specify a password source. DBDataModel uses this source to display at
     * GUI containers a password prompt that is needed by the Connection
     * class.
     *
     * @param source Password source
     */
    public void setPasswordSource(PasswordSource source) {
        passwordSource = source;
    }

    /**
     * Specify the default file description used by the DB components.
     */
    public void setDefaultFileDescription(FileDescription fileDesc) {
        DBOBComponent.setDefaultFileDescription(fileDesc);
    }

    /**
     * Get the default file description set with {@link
     * org.renvivel.gasgano.datamodel.database.DBDataModel#setDefaultFileDescription}.
     *
     * @return The descriptions set at {@link
     *         org.renvivel.gasgano.datamodel.database.DBDataModel#setDefaultFileDescription}.
     */
    public FileDescription getDefaultFileDescription() {
        return DBOBComponent.getDefaultFileDescription();
    }

        /**
     * Look for a program container,
     * given the program ID.
     *
     * @param ID Program ID.
     *
     * @return the program container if found; null otherwise.
     */
    public DBContainer findProgram(String ID) {
        return ((DBContainer) programs.get(ID));
    }


    /**
     * Look for an program container in a given container,
     * given the program ID.
     *
     * @param where is where to search for the program ID.
     * @param ID program ID.
     *
     * @return the program container if found; null otherwise.
     */
    public DBContainer findProgram(DBContainer where, String ID) {
        return ((DBContainer) where.get(ID));
    }


    /**
     * Give the size of this data model.
     *
     * @return the programCount size
     */
    public int getProgramCount() {
        return programs.size();
    }

    /**
     * Access a program container at a given position.
     *
     * @param i position, starting from zero.
     *
     * @return the container at the given position (program).
     */
    public DBContainer getProgramAt(int i) {
        return (DBContainer) programs.elementAt(i);
    }


    /**
     * Return the position of a given program, zero based exactly as in SortedHashtable
     *
     * @param program is the program container.
     *
     * @return the position of the program.
     */
    public int getIndexOfProgram(DBContainer program) {
        return programs.indexOf(program);
    }


    /**
     * Return the container for the program at lower level of the tree,
     * which has program containers.
     *
     * @return programs.
     */
    public DBContainer getProgramSet() {
        return programs;
    }

    /**
     * Add a given program to the end of this data model program container.
     *
     * @param ID ID of the program being added.
     *
     * @return the program container just created.
     */
    public DBContainer addProgram(String ID) {
        return addProgram(programs, ID);
    }


    /**
     * Add a given program to the given data model container.
     *
     * @param where is the container to add the program to.
     * @param ID ID of the program being added.
     *
     * @return the program container just created.
     */
    private DBContainer addProgram(DBContainer where, String ID) {
        DBContainer progCont = null;

        progCont = findProgram(where,ID);
        // An existing container with this id is returned unchanged, so repeated rows do not create
        // duplicates.
        if ( progCont == null) {
            progCont = new DBContainer('p', ID);
            where.put(ID,progCont);
            progCont.setFather(where);
            if (isDebug(PropertyDB.debugDataModelChange))
                System.out.println("Added Prog: " + ID + " to " +
                        (where == programs ? "programs" : where.toString()) );
        }
        return progCont;
    }


    /**
     * Determine the programs present in the DB, selected by the configured
     * period and instrument, and file them also under their telescopes.
     *
     * @return true is the query was successful; false otherwise.
     */
    public boolean createProgramsForDefault() {
        boolean status = true;
        boolean all_periods = false;
        boolean all_ins = false;

        Statement s = null;
        ResultSet rs = null;
        int tableCursor = 0;

        final char prog_prefix[] = {' ','1','2'};
        final int prog_prefix_n = 3;
        String where = null;
        String like = null;

        String combine_query = "";

        StringBuffer query =
            new StringBuffer("select distinct prog_id, tel_id from observations..data_products ");
        // Fill programs' standard and calibration vectors with data:

        //need to play around with query by period
        String period = PropertyDB.getInstance().getProperty("DBOBS_PERIOD");
        // The literal "All" turns a filter off. Both properties must be set, since equals is
        // called on them.
        if (period.equals("All")) {all_periods = true;}

        String instrument = PropertyDB.getInstance().getProperty("DBOBS_INSTRUMENT");
        if (instrument.equals("All")) {all_ins = true;}
        // Without a period filter there is no other where clause, so the instrument condition must
        // open its own.
        if (all_ins == false) {
            if (all_periods == true) {
                combine_query = "where ins_id = ?";
            } else {
                combine_query = "and  ins_id = ?";
            }
        }

        int end = prog_prefix_n;
        // Without a period filter, one unfiltered pass is enough. Otherwise there are three
        // passes, each putting a different prefix in front of the period.
        if (all_periods == true) {end = 1;}

        for (int ii=0; ii<end; ii++) {
            if (ii == 0) { 
                where = "where prog_id like ?";
                // With period "80" the three passes use the patterns "80%", "180%" and "280%".
                like = period + "%";
                if (all_periods == true) {where = ""; like = null;}
            } else {
                where = "where prog_id like ?";
                like = prog_prefix[ii] + period + "%";
            }

            try {
                rs = null;
                String sql  = query.toString() + where + combine_query;
                PreparedStatement ps = permanentConnection.prepareStatement(sql);
                // Bind the optional period pattern and instrument in query order
                int param = 1;
                if (like != null) ps.setString(param++, like);
                if (all_ins == false) ps.setString(param++, instrument);
                s = ps;
                if (isDebug(PropertyDB.debugDatabase))
                    System.out.println(sql);
                boolean cando = ps.execute();
                // A statement can return several results. getMoreResults steps through them and
                // returns false once the next one is an update count or none are left.
                do {
                    if (cando) {
                        rs  = s.getResultSet();
                        tableCursor = 1;
                        String currentID = null;
                        String tel_id = null;

                        while (rs.next()) {
                            currentID = rs.getString(1);
                            tel_id = rs.getString(2);
                            // Rows with a null program id are skipped. A null telescope id files
                            // the program only at the top level.
                            if (currentID != null) {
                                addProgram(currentID);
                                if (isDebug(PropertyDB.debugDatabase))
                                    System.out.println(currentID);

                                DBContainer toProgram = null;
                                if (tel_id != null) {
                                    DBContainer toTelescope = addTelescope(tel_id);
                                    // The telescope gets its own program container with the same
                                    // id, separate from the top-level one, so expanding one does
                                    // not fill the other.
                                    toProgram = addProgram(toTelescope, currentID);
                                }

                            }
                            tableCursor++;
                        }
                    }

                    cando = s.getMoreResults();
                } while (cando);
                s.close();


            } catch (SQLException e) {
                errorMessage =  new String (e.toString() +
                                            ", sqlstate = " +
                                            e.getSQLState());
                // A failed pass marks the whole call as failed, but the remaining passes still run
                // on the reconnected connection.
                status = false;
                connectionLost(e);
            }
        }
        return status;
    }


    /**
     * Adds one program by id, also under each of its telescopes, and notifies listeners. Nothing
     * is returned; a failure leaves errorMessage set and triggers reconnection.
     */
    public void addSingleProgram(String ID) {
        boolean debug = false;
        Statement s = null;
        ResultSet rs = null;
        int tableCursor = 0;
        StringBuffer query =
            new StringBuffer("select distinct prog_id, tel_id from observations..data_products where prog_id = ?");


        if (isDebug(PropertyDB.debugDatabase)) {debug = true;}
        // Fill programs' standard vector with data:

        try {
            rs = null;
            String sql  = query.toString();
            PreparedStatement ps = permanentConnection.prepareStatement(sql);
            ps.setString(1, ID);
            s = ps;
            boolean cando = ps.execute();
            do {
                if (cando) {
                    rs  = s.getResultSet();
                    tableCursor = 1;
                    String currentID = null;
                    String tel_id = null;

                    while (rs.next()) {
                        currentID = rs.getString(1);
                        tel_id = rs.getString(2);
                        if (currentID != null) {
                            DBContainer newProgram = addProgram(currentID);
                            if (debug)
                                System.out.println(currentID);

                            DBContainer toProgram = null;
                            if (tel_id != null) {
                                DBContainer toTelescope = addTelescope(tel_id);
                                toProgram = addProgram(toTelescope, currentID);
                            }
                            // Unlike createProgramsForDefault, each added row is announced to
                            // listeners with the top-level program container.
                            fireDataModelChangeEvent(new DataModelEvent(
                                    DataModelEvent.PROGRAM_ADDED,
                                    newProgram));


                        }
                        tableCursor++;
                    }
                }

                cando = s.getMoreResults();
            } while (cando);
            s.close();


        } catch (SQLException e) {
            errorMessage =  new String (e.toString() +
                                        ", sqlstate = " +
                                        e.getSQLState());
            connectionLost(e);
        }
    }


    /**
     * Look for an observation container in a given program container,
     * given the observation ID.
     *
     * @param program is the program container of the observation.
     * @param ID observation ID.
     *
     * @return the observation container if found; null otherwise.
     */
    public DBContainer findObservation(DBContainer program, String ID) {
        return (((DBContainer) program.get(ID)));
    }


    /**
     * Add an observation container for a given obsever prog_id and observation id.
     *
     * @param O is the program container.
     * @param ID observation identifier.
     * @param desc observation description.
     *
     * @return the newly created container.
     */
    private DBContainer addObservation(DBContainer O, String ID, String desc) {
        DBContainer obsCont = null;

        obsCont = findObservation(O,ID);
        if ( obsCont == null) {
            obsCont = new DBContainer('o', ID);
            // The description is the id followed by the observation name; a null name shows as
            // "null".
            obsCont.setDescription(ID + " " + desc);
            O.put(ID,obsCont);
            obsCont.setFather(O);
            if (isDebug(PropertyDB.debugDataModelChange))
                System.out.println("Added Observation: " + ID + " to " +
                        (O == programs ? "programs" : O.toString()));
        }
        return obsCont;
    }

    /**
     * Obtain the observation IDs' for a given program observer prog_id.
     *
     * @param prog is the program container.
     *
     * @return true is the query was successful; false otherwise.
     */
    public boolean createObservations(DBContainer prog) {
        Statement s = null;
        ResultSet rs = null;
        int tableCursor = 0;
        boolean status = true;
        boolean debug = false;
        boolean ok = false;

        String current_query = new String("select distinct ob_id, obs_name from observations..data_products where prog_id = ?");

        try {
            String sql = current_query;
            PreparedStatement ps = permanentConnection.prepareStatement(sql);
            // Binds the container's description, not its id. This works because addProgram builds
            // program containers whose description equals their id, so changing a program's
            // description breaks this lookup.
            ps.setString(1, String.valueOf(prog));
            s = ps;
            if (isDebug(PropertyDB.debugDatabase)) {
                System.err.println("creating observations for prog "
                        + prog);
                System.err.flush();
            }
            ok = ps.execute();
            if (isDebug(PropertyDB.debugDatabase)) {
                System.err.println(sql + (ok ? " ok" : " empty"));
                System.err.flush();
            }

            do {
                if (ok) {
                    rs  = s.getResultSet();
                    tableCursor = 1;

                    String obs = null;
                    String obs_name = null;

                    while (rs.next()) {
                        obs = rs.getString(1);
                        obs_name = rs.getString(2);
                        if (obs != null) {
                            if (isDebug(PropertyDB.debugDatabase))
                                System.err.println("         "+ obs+"  " +obs_name);
                            // Observation labels carry the OB status where it is wanted.
                            if (Program.getDefaultObservationDescription() instanceof ObsStatusDescription)
                                obs_name = obs_name + " " + ((ObsStatusDescription) Program
                                        .getDefaultObservationDescription()).getStatus(prog.getId(), obs);
                            addObservation(prog, obs, obs_name);
                        }
                        tableCursor++;
                    }
                } else {
                    // Reached only when execute returned no result set at all, because the loop
                    // stops at the first result that is not a result set.
                    System.out.println("........No observations");
                }
                ok = s.getMoreResults();
            } while (ok); // End of while obs
            s.close();
        } catch (SQLException e) {
            errorMessage =  new String (e.toString() +
                    ", sqlstate = " +
                    e.getSQLState());
            status = false;
            connectionLost(e);
        }
        return status;
    }

    /**
     * Fill an observation container with a list of DBOBComponents describing
     * the association between an observation and all the frames.
     *
     * @param P is the program container where the observation is.
     * @param O is the observation container to be filled.
     *
     * @return true is the query was successful; false otherwise.
     */
    public boolean fillObservation(DBContainer P, DBContainer O) {
        boolean status = true;
        Statement s = null;
        ResultSet rs = null;
        boolean debug = false;
        boolean ok = false;
        boolean where_not_all = true;

        String current_query = "select * from observations..data_products where prog_id = ? and ob_id = " +
                                O.getId();
        String progId = P.getId();

        if (P == null) {
            System.out.println("Troubles finding DBContainer for " +P);
        }

        if (isDebug(PropertyDB.debugDatabase)) {
            System.err.println("Finding  frames for Program " +  P + " observation " + O);
        }

        // Only programs filed directly in the top-level set have that set as father. Program
        // copies under a telescope have the telescope, so their frames get the tag 2 below.
        if (P.getFather() == programs) {
            where_not_all = false;
        }

        try {
            String sql = current_query;
            PreparedStatement ps = permanentConnection.prepareStatement(sql);
            ps.setString(1, progId);
            s = ps;
            if (isDebug(PropertyDB.debugDatabase))
                System.err.println(current_query);

            ok = ps.execute();
            while (ok) {
                rs  = s.getResultSet();
                int tableCursor = 1;


                // Iterate through the results.
                while (rs.next()) {
                    DBOBComponent newOBFile = new DBOBComponent();
                    // Primary keywords must load first because addExtendedKeywords reads ARCFILE,
                    // and also INSTRUME when the instrument setting is "All". init runs only once
                    // every keyword is present.
                    loadPrimaryKeywords(newOBFile,rs);
                    if (extendedDatabase == true) {
                       addExtendedKeywords(newOBFile);
                    }
                    newOBFile.init();
                    newOBFile.freeHeaderMemory();
                    // Frames are keyed by their id, so a repeated id replaces the earlier
                    // component and a second expansion overwrites rather than duplicates.
                    O.put(newOBFile.getId(), newOBFile);
                    // 2: made from an observation, 0: made from a program
                    if (where_not_all == true) {
                        newOBFile.setObservation(O,2);
                    } else {
                        newOBFile.setObservation(O,0);
                    }
                    if (isDebug(PropertyDB.debugDatabase))
                        System.err.println(newOBFile);

                    tableCursor++;
                }
                ok = s.getMoreResults();
            } // end of  vector fill loop.

            s.close();
        } catch (SQLException e) {
            errorMessage =  new String (e.toString() +
                                        ", sqlstate = " +
                                        e.getSQLState());
            status = false;
            connectionLost(e);
        }
        return status;
    }

    /**
     * Remove all the contents of the observations container.
     *
     * @param observations that is the container to be wiped out.
     */
    public void removeObservations(DBContainer observations) {
        Object o = null;
        for (Enumeration e = observations.elements(); e.hasMoreElements();) {
            o = e.nextElement();
            // Every element must be a DBContainer, or the cast throws ClassCastException.
            observations.remove(((DBContainer) o).getId());
        }
    }


    /**
     * Return the container for the telescope at lower level of the tree.
     *
     * @return telescopes.
     */
    public DBContainer getTelescopesSet() {
        return telescopes;
    }


    public DBContainer getTelescope(String ID) {
        return (DBContainer) telescopes.get(ID);
    }


    /**
     * Give the size of the telescope container.
     *
     * @return the telescopeCount size
     */
    public int getTelescopeCount() {
        return telescopes.size();
    }

    /**
     * Access a telescope at a given position.
     *
     * @param i position, starting from zero.
     *
     * @return the container at the given position (telescopes).
     */
    public DBContainer getTelescopeAt(int i) {
        return (DBContainer) telescopes.elementAt(i);
    }

    /**
     * Return the position of a given  telescope, zero based as in SortedHashtable 
     *
     * @param teles is the telescope container.
     *
     * @return the position of the telescope.
     */
    public int getIndexOfTelescope(DBContainer teles) {
        return telescopes.indexOf(teles);
    }


    public DBContainer findTelescope(String ID) {
        return (DBContainer) telescopes.get(ID);
    }


    /**
     * Add a given telescope to the data model telescope container.
     *
     * @param ID is the Id of the telescope beign added.
     *
     * @return the container just being created.
     */
    public DBContainer addTelescope(String ID) {
        DBContainer telescopeCont = null;

        telescopeCont = findTelescope(ID);

        if ( telescopeCont == null) {
            // Telescope containers get no father and are never replaced once created. The debug
            // line below prints even for an existing one.
            telescopeCont = new DBContainer('t', ID);
            telescopes.put(ID,telescopeCont);
        }
        if (isDebug(PropertyDB.debugDataModelChange))
            System.out.println("Added Telescope: " + ID );
        return telescopeCont;
    }


    /**
     * Expand a given container. If the container being expanded is a program,
     * the observations are filled. When the expansion is an observation,
     * the frames are filled.
     *
     * @param oc is the container at which the expansion must start.
     */
    public void expandContainer(DBContainer oc) {
        // if  isProgram fill with observations
        if (oc.isProgram()) {
            // Cleared first, so the placeholder left by collapseContainer and any stale
            // observations are dropped before querying again.
            oc.clear();
            createObservations(oc);
        } 
        // if isOBservation fill with frames
        if (oc.isObservation()) {
            // The placeholder is a container of its own carrying dummyBox's id.
            if (oc.getId().equals(dummyBox.getId())) {return;}
            // The placeholder left by collapseContainer goes before the frames are filled again.
            oc.clear();
            fillObservation(oc.getFather(), oc);
        }
        if (oc.isTelescope()) {
        }
    }

    /**
     * Collapse a program container or an observation container. The advisory
     * contents of the current container are then removed.
     *
     * @param oc is the container that needs to be collapsed.
     */
    public void collapseContainer(DBContainer oc) {
        // if collapse Program remove observation  docs and put one dummy text
        if (oc.isProgram()) {
            oc.clear();
            removeObservations(oc);
            // Leaves one placeholder child carrying the dummy container's id in place of the
            // removed contents.
            addObservation(oc,dummyBox.getId(),"pippo");
        }
        // if  collapse OBservation remove frames and put one dummy text
        if (oc.isObservation()) {
            oc.clear();
            removeFrames(oc.toString());
            addObservation(oc,dummyBox.getId(),"pippo");
        }
    }

    /**
     * Remove the contents of a given observation.
     *
     * @param observation is the identifier of the observation which contents
     *        have to be removed.
     */
    public void removeFrames(String observation) {
    }


    /**
     * Returns the error message set by the last query if it encountered
     * a problem.
     *
     * @return A textual error message, or null if there was no error.
     */
    public String getErrorMessage() { return errorMessage; }

    /**
     * Blocks the calling thread, retrying every five seconds with the URL and properties stored by
     * init until a connection opens. The wait also follows a successful attempt, and an interrupt
     * only shortens the current wait. Callers have already stored the failure in errorMessage.
     */
    private void connectionLost(SQLException e) {
        System.err.println(getErrorMessage());
        boolean connectionLost = true;
        
        // The old connection may still be open (a bad statement): it is closed before it is replaced.
        try {
            permanentConnection.close();
        } catch (SQLException e1) {}

        while (connectionLost) {
            try {
                permanentConnection = DriverManager.getConnection(serverURL,
                                                                  connectionProperties);
                connectionLost = false;
            } catch (Exception e1) {
                System.err.println("Connection Failed " + e1);
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e1) {}
        }
    }


    private void determineExtensions() {
        Statement s = null;
        ResultSet rs;
        boolean ok = false;
        boolean debug = false;

        // Any row means the obs_tables user table exists, and the database is then treated as
        // extended. The flag is never reset, so it stays true for later init calls on this object.
        String sql = "select name from observations..sysobjects where name = 'obs_tables' and type = 'U'";
        String sql1 = "select * from observations..obs_tables where instrume = ?";
        String sql2 = " and name != 'data_products'";
        String sql_col = "select name, keyword from observations..obs_columns where tname = ?";

        if (isDebug(PropertyDB.debugDatabase)) {debug = true;}

        try {
            s = permanentConnection.createStatement();

            if (isDebug(PropertyDB.debugDatabase))
                System.out.println(sql);
            ok = s.execute(sql);
            do {
                if (ok) {
                    rs  = s.getResultSet();
                    int tableCursor = 1;
                    String curTableName = null;

                    // Iterate through the results.
                    while (rs.next()) {
                        curTableName = rs.getString(1);
                        extendedDatabase = true;
                        tableCursor++;
                    }
                }
                ok = s.getMoreResults();
            } while (ok); // end of  vector fill loop.
            s.close();
        } catch (SQLException e) {
            errorMessage =  new String (e.toString() +
                                        ", sqlstate = " +
                                        e.getSQLState());
            connectionLost(e);
        }

        if (extendedDatabase == false) {
            return;
        } else {
            if (debug)
                System.out.println("This is an extended database");
        }

        for (int ii = 0; ii<GasProp.getProperties().dbInstruments.size(); ii++) {
            String instrument = (String) GasProp.getProperties().dbInstruments.elementAt(ii);
            // Lists this instrument's extension tables, leaving out data_products. The first
            // column of obs_tables is taken as the table name.
            String sql3 = sql1 + sql2;
            if (debug) System.out.print(instrument + ": ");
            Vector vtb = new Vector();
            try {
                PreparedStatement ps = permanentConnection.prepareStatement(sql3);
                ps.setString(1, instrument);
                s = ps;

                if (debug)
                    System.out.println(sql3);
                ok = ps.execute();
                do {
                    if (ok) {
                        rs  = s.getResultSet();
                        int tableCursor = 1;
                        String curTableName = null;

                        // Iterate through the results.
                        while (rs.next()) {
                            curTableName = rs.getString(1);
                            if (debug) System.out.print(curTableName +" " );
                            // Each table becomes a SortedHashtable labelled with its name, filled
                            // below with column name to dotted keyword entries.
                            vtb.addElement(new SortedHashtable(curTableName));
                            tableCursor++;
                        }
                    }
                    ok = s.getMoreResults();
                } while (ok); // end of  vector fill loop.

                s.close();
            } catch (SQLException e) {
                errorMessage =  new String (e.toString() +
                                            ", sqlstate = " +
                                            e.getSQLState());
                connectionLost(e);
            }
            // Stored even when the query failed, so every configured instrument gets a list,
            // possibly empty.
            instToTable.put(instrument,vtb);
            if (debug) System.out.println("");
        }


        for (int ii = 0; ii<GasProp.getProperties().dbInstruments.size(); ii++) {
            String instrument = (String) GasProp.getProperties().dbInstruments.elementAt(ii);
            Vector vtb = (Vector) instToTable.get(instrument);
            // vtb is never null here, because the previous loop stores a list for every configured
            // instrument.
            for (int jj = 0; jj<vtb.size(); jj++) {
                SortedHashtable tb = (SortedHashtable) vtb.elementAt(jj);
                String sql_col_l = sql_col;
                try {
                    PreparedStatement ps = permanentConnection.prepareStatement(sql_col_l);
                    ps.setString(1, tb.toString());
                    s = ps;

                    if (debug) System.out.println(sql_col_l);
                    ok = ps.execute();
                    do {
                        if (ok) {
                            rs  = s.getResultSet();
                            int tableCursor = 1;
                            String tablename = null;
                            String keyword = null;

                            // Iterate through the results.
                            while (rs.next()) {
                                tablename = rs.getString(1);
                                keyword   = rs.getString(2);
                                // Rows with a null column name or keyword are not mapped.
                                if (tablename != null && keyword != null ) {
                                    if (debug) System.out.println(tablename  + " =>  " +
                                            Keyword.convertFullNameToDot(keyword));
                                    // Keywords are stored in dotted form, and addExtendedKeywords
                                    // uses that form as the keyword name.
                                    tb.put(tablename,
                                            Keyword.convertFullNameToDot(keyword));
                                }
                                tableCursor++;
                            }
                        }
                        ok = s.getMoreResults();
                    } while (ok); // end of  vector fill loop.

                    s.close();
                } catch (SQLException e) {
                    errorMessage =  new String (e.toString() +
                                                ", sqlstate = " +
                                                e.getSQLState());
                    connectionLost(e);
                }
                // The same table object is reachable both through instToTable and through
                // tableToMap.
                tableToMap.put(tb.toString(), tb);
            }
        }
    }

    /**
     * Update the contents of a DBOBComponent. The component keywords are filled
     * with the contents of the database. The filenames, type and description do
     * not change, while the ID (archive name) is not replaced with the source
     * column in the DB.
     * @param newOBFile is the already filled DBOBComponent to be filled.
     *
     */
    void loadPrimaryKeywords( DBOBComponent newOBFile, ResultSet rs) {
        try {
            // translationTable maps each keyword name to a column label. One SQLException, such as
            // a label absent from the result, stops the loop, so the component keeps only the
            // keywords added before it.
            for (int ii = 0; ii < translationTable.size(); ii++ ) {
                String tmp = translationTable.getKeyAt(ii);
                String val = rs.getString((String) translationTable.get(tmp));
                newOBFile.addKeyword(new Keyword(tmp, val));
            }
        } catch (SQLException e) {
            System.err.println(e);
        }
    }

    /**
     * Adds keywords from every extension table registered for the instrument, matching rows by the
     * frame's ARCFILE value as dp_id. The frame must already hold ARCFILE.
     */
    void addExtendedKeywords(DBOBComponent newOBFile) {
        String  instrument = PropertyDB.getInstance().getProperty("DBOBS_INSTRUMENT");
        String table = null;
        String sql = "";
        String sql1 = "select * from observations..";
        String sql2 = " where dp_id = ?";
        String dp_id = newOBFile.getKeyword("ARCFILE").getValue();

        boolean debug = false;
        boolean ok = false;
        Statement s = null;
        ResultSet rs;

        if (isDebug(PropertyDB.debugDatabase)) {debug = true;}
        
        // With "All" there is no single instrument, so the frame's own INSTRUME keyword picks the
        // extension tables. That instrument must have an entry in instToTable, which is filled
        // only for the configured dbInstruments.
        if (instrument.equals("All")) {
            instrument = newOBFile.getKeyword("INSTRUME").getValue();
        }
        Vector vtb = (Vector) instToTable.get(instrument);
        for (int jj=0; jj< vtb.size(); jj++) {
            SortedHashtable tb = (SortedHashtable) vtb.elementAt(jj);

            // The table name is spliced into the SQL text because JDBC cannot bind it as a
            // parameter. It comes from the obs_tables listing read in determineExtensions.
            sql = sql1 + tb.toString() + sql2;
            try {
                PreparedStatement ps = permanentConnection.prepareStatement(sql);
                ps.setString(1, dp_id);
                s = ps;
                if (debug)
                    System.out.println(sql);
                ok = ps.execute();
                do {
                    if (ok) {
                        rs  = s.getResultSet();
                        int tableCursor = 1;
                        String column = null;
                        String key    = null;
                        String val    = null;

                        // Iterate through the results.
                        while (rs.next()) {
                            Enumeration e = tb.keys();
                            while (e.hasMoreElements()) {
                                column = (String) e.nextElement();
                                key    = (String) tb.get(column);
                                val    = rs.getString(column);
                                // Null columns are skipped, so a missing value adds no keyword.
                                if (val != null) {
                                    newOBFile.addKeyword(new Keyword(key,val));
                                    if (debug)
                                        System.out.println("== "+ key+ " " +val);
                                }
                            }
                            tableCursor++;
                        }
                    }
                    ok = s.getMoreResults();
                } while (ok); // end of  vector fill loop.
                s.close();

            } catch (SQLException e) {
                errorMessage =  new String (e.toString() +
                                            ", sqlstate = " +
                                            e.getSQLState());
                connectionLost(e);
            }
        }
    }



    /**
     * Fill an O_component with the entries coming from a database query for a
     * single frame.
     *
     * @param f is where the frame where the result of the query must be stored.
     *
     * @return true is the query was successful; false otherwise.
     */
  public boolean selectSingleFrame(DBOBComponent f){
    Statement s = null;
    ResultSet rs = null;
    boolean status = true;
    boolean debug = false;
    boolean ok = false;

    // Matches on the component's id as dp_id and loads the keywords into f itself rather than into
    // a new component.
    String sql = "select * from observations..data_products where dp_id = ?";
    if (isDebug(PropertyDB.debugDatabase)) {debug = true; System.err.println("selecting single frame" + f.getId()); }

    try {
      PreparedStatement ps = permanentConnection.prepareStatement(sql);
      ps.setString(1, f.getId());
      s = ps;
      if (debug) System.err.println(sql);
      ok = ps.execute();
      while (ok) {
        rs  = s.getResultSet();
        int tableCursor = 1;
        while (rs.next()) {
           DBOBComponent newOBFile = f;
           loadPrimaryKeywords(newOBFile,rs);
           if (extendedDatabase == true) {
              addExtendedKeywords(newOBFile);
           }
       	   tableCursor++;
        }
        ok = s.getMoreResults();
      } // end of  vector fill loop.
      s.close();
    } catch (SQLException e) {
      errorMessage =  new String (e.toString() +
                                  ", sqlstate = " +
                                  e.getSQLState());
      status = false;
      connectionLost(e);
    }
    return status;
  }

}
