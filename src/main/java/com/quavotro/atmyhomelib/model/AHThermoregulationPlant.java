/*
 * Maps a thermoregulation plant to the table "thermoregulation_plant", persisting only its mode as
 * an enum ordinal. The constructor defaults the mode to the four-zone setting. getMode and setMode
 * convert between the ordinal and the enum, and delete removes the row through the plant DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a thermoregulation plant
 */
@DatabaseTable(tableName = "thermoregulation_plant")
public class AHThermoregulationPlant extends AHThermoregulationObjectEntity {
	
	@DatabaseField private Integer mode;
	
	public AHThermoregulationPlant() {
		super(); 		
		this.setMode(AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones);
	}
	
	public AHEntity.ThermoregulationPlantMode getMode() {		
		// Returns null only when no ordinal is stored; an out-of-range value throws.
		return this.mode != null ? AHEntity.ThermoregulationPlantMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.ThermoregulationPlantMode mode) {
		this.mode = mode.ordinal();
	}
	
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHThermoregulationPlant, Integer> thermoPlantDao = aDatabaseHelper.getThermoregulationPlantDao();
    	thermoPlantDao.delete(this);
	}
}
