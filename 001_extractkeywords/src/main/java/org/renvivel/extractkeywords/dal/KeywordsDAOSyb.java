/*
 * Stores keyword rows in a database table over one JDBC connection, which the constructor opens
 * and the object keeps for its whole life. The table name is joined into both SQL strings when the
 * object is built. findDpId tells whether any row has a given dp_id. insert(List) writes all the
 * given keywords as one batch in one transaction and rolls back if any step fails. The
 * single-keyword insert goes through the same list path.
 */
package org.renvivel.extractkeywords.dal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;

/**
 * Stores keywords in a database table through JDBC, one transaction per product. The table's
 * schema is org/renvivel/extractkeywords/keywords.sql.
 */
public class KeywordsDAOSyb implements KeywordsDAO {

  static final Logger logger = Logger.getLogger(KeywordsDAOSyb.class);

  /**
   * Every call uses this one connection, so calls on one instance share its transaction state.
   */
  private Connection d_connection;
  private String d_insertSql;
  private String d_findSql;

  public KeywordsDAOSyb(String jdbcUrl, String user, String password, String table) throws DAOException {
    d_insertSql = "INSERT INTO " + table + " (dp_id, dp_prefix, dp_time, dp_id_version, name, value_datetime,"
        + " value_numeric, value_string, comment, type, card_index, extension_index)"
        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // Only whether a row exists matters, so the query selects a constant and findDpId caps the
    // result at one row.
    d_findSql = "SELECT 1 FROM " + table + " WHERE dp_id = ?";
    try {
      d_connection = DriverManager.getConnection(jdbcUrl, user, password);
    } catch (SQLException e) {
      throw new DAOException("KeywordsDAOSyb: unable to connect to [" + jdbcUrl + "]: " + e.getMessage());
    }
  }

  @Override
  public boolean findDpId(String dpId) throws DAOException {
    try {
      PreparedStatement ps = d_connection.prepareStatement(d_findSql);
      try {
        ps.setMaxRows(1);
        ps.setString(1, dpId);
        ResultSet rs = ps.executeQuery();
        return rs.next();
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      throw new DAOException("KeywordsDAOSyb::findDpId(): " + e.getMessage());
    }
  }

  @Override
  public void insert(Keyword keyword) throws DAOException {
    // A single keyword still gets its own batch and commit through the list method.
    insert(Collections.singletonList(keyword));
  }

  @Override
  public void insert(List<Keyword> keywords) throws DAOException {
    // An empty list returns before autocommit is touched, so no transaction is begun.
    if (keywords.size() == 0) {
      return;
    }
    try {
      // With autocommit off, all rows of the batch commit or roll back together; the setting is
      // left off after the call returns.
      d_connection.setAutoCommit(false);
      PreparedStatement ps = d_connection.prepareStatement(d_insertSql);
      try {
        for (Keyword kw : keywords) {
          ps.setString(1, kw.getDpId());
          ps.setString(2, kw.getDpPrefix());
          ps.setTimestamp(3, kw.getDpTime());
          ps.setInt(4, kw.getDpIdVersion());
          ps.setString(5, kw.getName());
          ps.setTimestamp(6, kw.getValueDateTime());
          ps.setBigDecimal(7, kw.getValueNumeric());
          ps.setString(8, kw.getValue());
          ps.setString(9, kw.getComment());
          ps.setString(10, kw.getType());
          ps.setInt(11, kw.getIndex());
          ps.setInt(12, kw.getExtensionIndex());
          ps.addBatch();
        }
        ps.executeBatch();
        // Commit comes only after the whole batch ran, so a failure in executeBatch reaches the
        // rollback with nothing committed.
        d_connection.commit();
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      try {
        // A failed rollback is only logged, so the DAOException carries the insert error rather
        // than the rollback error.
        d_connection.rollback();
      } catch (SQLException e2) {
        logger.error("KeywordsDAOSyb::insert() - rollback failed: " + e2.getMessage());
      }
      throw new DAOException("KeywordsDAOSyb::insert(): " + e.getMessage());
    }
  }
}
