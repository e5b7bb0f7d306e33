/*
 * A row of the "environment_device" table that ties the device reference columns inherited from
 * AHGeneralObject to an environment through environment_oid. delete removes the row through the
 * helper's environment-device DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "environment_device")
public class AHEnvironmentDevice extends AHGeneralObject {
    @DatabaseField
    public Integer environment_oid = null;

    public AHEnvironmentDevice() {
    }

    public void delete(AHDatabaseHelper dbh) throws SQLException {
        Dao<AHEnvironmentDevice, Integer> favorite = dbh.getEnvironmentDeviceDao();
        favorite.delete(this);
    }
}
