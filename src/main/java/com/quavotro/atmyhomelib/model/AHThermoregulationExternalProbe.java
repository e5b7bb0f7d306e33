/*
 * Persists an external temperature probe, holding only its inherited address, to the table
 * "thermoregulation_external_probe", and deletes it through the external probe DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing an external temperature probe in thermoregulation plant
 */
@DatabaseTable(tableName = "thermoregulation_external_probe")
public class AHThermoregulationExternalProbe extends AHThermoregulationObject {
	
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHThermoregulationExternalProbe, Integer> externalProbeDao = aDatabaseHelper.getThermoregulationExternalProbeDao();
    	externalProbeDao.delete(this);
	}
}
