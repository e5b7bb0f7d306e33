/*
 * Persists scenario pages to the table "scenario_page" and deletes this row through the scenario
 * page DAO obtained from the database helper.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class modeling scenario page 
 */
@DatabaseTable(tableName = "scenario_page")
public class AHScenarioPage extends AHPage implements AHIOperation {

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper)
			throws SQLException {
		
		Dao<AHScenarioPage, Integer> scenaroPageDao = aDatabaseHelper.getScenarioPageDao();
		scenaroPageDao.delete(this);
	}

}
