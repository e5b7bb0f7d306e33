package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class modeling automation page
 */
@DatabaseTable(tableName = "automation_page")
public class AHAutomationPage extends AHPage implements AHIOperation {

	/**
	 * Deletes only this page's row; the automation_page trigger removes its automations.
	 */
	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper)
			throws SQLException {

		Dao<AHAutomationPage, Integer> automationPageDao = aDatabaseHelper.getAutomationPageDao();
		automationPageDao.delete(this);
	}

}
