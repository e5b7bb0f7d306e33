/*
 * A row of the "environment" table holding an icon index, an optional image stored as a byte-array
 * column and an optional parent environment id. delete removes the row through the helper's
 * environment DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "environment")
public class AHEnvironment extends AHObjectEntity implements AHIOperation {
    /**
     * The column default and the field initializer are both -1, so rows inserted without an icon
     * and newly built objects start alike.
     */
    @DatabaseField(defaultValue="-1")
    public int icon = -1;
    @DatabaseField(columnName = "image", dataType = DataType.BYTE_ARRAY)
    public byte[] image;
    @DatabaseField
    public Integer parent_oid = null;

    // Operation
    @Override
    public void delete(AHDatabaseHelper dbh) throws SQLException {
        Dao<AHEnvironment, Integer> office = dbh.getEnvironmentDao();
        office.delete(this);
    }

    public AHEnvironment() {
    }
}
