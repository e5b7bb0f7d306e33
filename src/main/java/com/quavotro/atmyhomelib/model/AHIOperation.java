/*
 * Contract for objects that delete their own row through AHDatabaseHelper, passing on any
 * SQLException.
 */
package com.quavotro.atmyhomelib.model;

import java.sql.SQLException;

public interface AHIOperation {
    public void delete(AHDatabaseHelper dbh) throws SQLException;
}
