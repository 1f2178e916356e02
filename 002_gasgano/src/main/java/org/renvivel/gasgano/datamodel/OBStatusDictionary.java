package org.renvivel.gasgano.datamodel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The status codes of observation blocks, by OB id, as read from the OB
 * repository, with the text that describes each code.
 */
public class OBStatusDictionary extends Hashtable {

    static final long serialVersionUID = 1L;

    /** Status codes of the OB repository and their descriptions. */
    private static final String[][] statusNames = {
        { "P", "partially defined" },
        { "D", "defined" },
        { "+", "accepted" },
        { "-", "rejected" },
        { "S", "started" },
        { "C", "completed" },
        { "M", "must be repeated" },
        { "X", "aborted" },
        { "K", "cancelled" },
    };

    private static final Hashtable descriptions = new Hashtable();
    static {
        for (int i = 0; i < statusNames.length; i++) {
            descriptions.put(statusNames[i][0], statusNames[i][1]);
        }
    }

    private String errorMessage = null;

    public OBStatusDictionary() {
        super();
    }

    /**
     * Read the status of every OB of the given programs, and add them to this
     * dictionary (OB id to status code).
     *
     * @param url JDBC URL of the OB repository.
     * @param user database user.
     * @param password the user's password.
     * @param table the table of OBs.
     * @param statusField the column of the status code.
     * @param programField the column of the program id.
     * @param obIdField the column of the OB id.
     * @param programIds the program ids (Strings) whose OBs are read.
     * @return true if the query was successful; false otherwise, see
     *         {@link #getErrorMessage}.
     */
    public boolean fillFromDatabase(String url, String user, String password,
                                    String table, String statusField,
                                    String programField, String obIdField,
                                    Vector programIds) {
        errorMessage = null;
        if (programIds == null || programIds.size() == 0) {
            return true;
        }

        StringBuffer sql = new StringBuffer("select " + obIdField + ", " + statusField
                                            + " from " + table + " where " + programField + " in (");
        for (int i = 0; i < programIds.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(")");

        try {
            // The OB repository is reached through the same driver as the observations database.
            Class.forName("com.sybase.jdbc.SybDriver");
        } catch (ClassNotFoundException e) {
            // DriverManager may still know a driver for the URL.
        }

        Properties props = new Properties();
        props.put("user", user == null ? "" : user);
        props.put("password", password == null ? "" : password);

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(url, props);
            PreparedStatement ps = connection.prepareStatement(sql.toString());
            for (int i = 0; i < programIds.size(); i++) {
                ps.setString(i + 1, programIds.elementAt(i).toString());
            }
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugDatabase)) {
                System.out.println(sql + " " + programIds);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String obId = rs.getString(1);
                String status = rs.getString(2);
                if (obId != null && status != null) {
                    put(obId.trim(), status.trim());
                }
            }
            ps.close();
        } catch (SQLException e) {
            errorMessage = e.toString() + ", sqlstate = " + e.getSQLState();
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // nothing more to do
                }
            }
        }
        return true;
    }

    /**
     * @return the message of the last failed query, or null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param code a status code.
     * @return the text describing the code, or null if the code is unknown.
     */
    public String getStatusDescription(String code) {
        return (String) descriptions.get(code);
    }
}
