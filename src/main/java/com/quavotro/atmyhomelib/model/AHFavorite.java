/*
 * A row of the "favorite" table holding only AHGeneralObject's device reference columns. delete
 * removes it through the favorite DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "favorite")
public class AHFavorite extends AHGeneralObject {
    public AHFavorite() {
    }

    public void delete(AHDatabaseHelper dbh) throws SQLException {
        Dao<AHFavorite, Integer> favorite = dbh.getFavoriteDao();
        favorite.delete(this);
    }
}
