/*
 * Persists a thermoregulation slave probe to the table "thermoregulation_slave_probe", keeping a
 * slave address beside the inherited address, and deletes it through the slave probe DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a thermoregulation slave probe
 */
@DatabaseTable(tableName = "thermoregulation_slave_probe")
public class AHThermoregulationSlaveProbe extends AHThermoregulationObject {

	
	/**
	 * A separate column from the inherited address, so ambient() and point() never read it.
	 */
	@DatabaseField public String slave_address = new String();
	
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHThermoregulationSlaveProbe, Integer> slaveProbeDao = aDatabaseHelper.getThermoregulationSlaveProbeDao();
    	slaveProbeDao.delete(this);
	}
}
