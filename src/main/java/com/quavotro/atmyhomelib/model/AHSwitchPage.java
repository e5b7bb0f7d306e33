/*
 * Persists light pages to the table "light_page" and deletes this row through the switch page DAO
 * obtained from the database helper.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class modeling light page 
 */
@DatabaseTable(tableName = "light_page")
public class AHSwitchPage extends AHPage implements AHIOperation {

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper)
			throws SQLException {
		
		Dao<AHSwitchPage, Integer> lightPageDao = aDatabaseHelper.getSwitchPageDao();
		lightPageDao.delete(this);
	}

}
