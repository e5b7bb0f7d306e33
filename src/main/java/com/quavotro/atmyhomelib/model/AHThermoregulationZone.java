/*
 * Maps a thermoregulation zone to the table "thermoregulation_zone", storing its address, a
 * plant_oid link and a mode ordinal. The constructor sets the mode to normal. plantMode and
 * plantTitle are transient copies of plant data held only in memory.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a thermoregulation zone in thermoregulation plant
 */
@DatabaseTable(tableName = "thermoregulation_zone")
public class AHThermoregulationZone extends AHThermoregulationObject {

	@DatabaseField     public Integer plant_oid = null;
	/**
	 * Public, so it can be assigned directly without setMode; getMode then indexes the enum with
	 * whatever value is stored.
	 */
	@DatabaseField	   public Integer mode;
		  public AHEntity.ThermoregulationPlantMode plantMode;
		public String plantTitle;

		public AHThermoregulationZone() {
			super();

			this.setMode(AHEntity.ThermoregulationZoneMode.ThermoregulationZoneModeNormal);
		}


	public AHEntity.ThermoregulationZoneMode getMode() {
		// Returns null for an unset mode and throws for an ordinal outside the enum.
		return this.mode != null ? AHEntity.ThermoregulationZoneMode.values()[this.mode] : null;
	}

	public void setMode(AHEntity.ThermoregulationZoneMode mode) {
		this.mode = mode.ordinal();
	}

	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHThermoregulationZone, Integer> zoneDao = aDatabaseHelper.getThermoregulationZoneDao();
		zoneDao.delete(this);
	}

}
