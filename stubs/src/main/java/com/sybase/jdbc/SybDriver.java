/*
 * STAND-IN for the Sybase JDBC driver class com.sybase.jdbc.SybDriver, which
 * Gasgano's DBDataModel loads by name. It hands every connection on to H2 in
 * MODE=MSSQLServer, where the given Sybase SQL (observations..data_products)
 * runs when the H2 database is named like the Sybase one.
 *
 * URLs:  jdbc:sybase:Tds:HOST:PORT/DATABASE  ->  jdbc:h2:tcp://HOST:PORT/DATABASE;MODE=MSSQLServer
 *        jdbc:sybase:Tds:H2PATH              ->  jdbc:h2:H2PATH;MODE=MSSQLServer  (e.g. mem:observations)
 */
package com.sybase.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {

    private static final String PREFIX = "jdbc:sybase:Tds:";

    private final Driver h2 = new org.h2.Driver();

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 URL a Sybase URL stands for. */
    static String toH2Url(String url) {
        String rest = url.substring(PREFIX.length());
        String h2Url = rest.matches("[^:/;]+:[0-9]+/.*") ? "jdbc:h2:tcp://" + rest : "jdbc:h2:" + rest;
        if (!h2Url.toUpperCase().contains(";MODE=")) {
            h2Url = h2Url + ";MODE=MSSQLServer";
        }
        return h2Url;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return h2.connect(toH2Url(url), info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return h2.getPropertyInfo(toH2Url(url), info);
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
