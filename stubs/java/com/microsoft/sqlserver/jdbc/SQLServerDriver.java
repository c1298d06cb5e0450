package com.microsoft.sqlserver.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * STAND-IN for Microsoft's SQL Server JDBC driver, which the archive loads by this class name. SQL
 * Server can't be had here: this driver takes the same jdbc:sqlserver: URLs and hands each
 * connection on to an H2 database in its SQL Server mode, one file database per databaseName, in
 * the folder named by the system property arcsys.database.dir (the folder db under the working
 * directory when unset). A new database gets the project's schema (sql/events.sql) and the
 * sysobjects view of its user tables. On the site, Microsoft's driver takes its place on the
 * classpath.
 */
public class SQLServerDriver implements Driver {

    public static final String DIRECTORY_PROPERTY = "arcsys.database.dir";

    private static final String PREFIX = "jdbc:sqlserver:";
    private static final String H2_OPTIONS =
            ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = "master";
        for (String part : url.substring(PREFIX.length()).split(";")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("databaseName")) {
                database = pair[1].trim();
            }
        }
        String dir = System.getProperty(DIRECTORY_PROPERTY, new File("db").getAbsolutePath());
        Connection conn = new org.h2.Driver().connect("jdbc:h2:file:" + new File(dir, database).getAbsolutePath() + H2_OPTIONS, info);
        synchronized (SQLServerDriver.class) {
            try (Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'sysobjects'")) {
                rs.next();
                if (rs.getInt(1) == 0) {
                    st.execute("RUNSCRIPT FROM 'classpath:sql/events.sql'");
                    st.execute("CREATE VIEW sysobjects AS SELECT TABLE_NAME AS name, 'u' AS type"
                            + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA = SCHEMA()");
                }
            }
        }
        return conn;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
