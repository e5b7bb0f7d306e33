/*
 * Persists a plant's gateway to the table "plant_gateway". Only mode is annotated, so hostname and
 * password live in memory only. mode is stored as the enum ordinal and converted back by getMode.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing the OpenWebNet gateway connected to a plant.
 */
@DatabaseTable(tableName = "plant_gateway")
public class AHPlantGateway extends AHPlantObject {

	public String hostname = new String();
	public String password = new String();
	@DatabaseField 	private Integer mode;
	
	public AHEntity.OpenWebNetGatewayMode getMode() {		
		// Returns null when no mode is stored; an ordinal beyond the enum's length throws
		// ArrayIndexOutOfBoundsException.
		return this.mode != null ? AHEntity.OpenWebNetGatewayMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.OpenWebNetGatewayMode mode) {
		// Stores the ordinal, so a null argument throws NullPointerException.
		this.mode = mode.ordinal();
	}
	
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {
		
		Dao<AHPlantGateway, Integer> commandDao = aDatabaseHelper.getPlantGatewayDao();
    	commandDao.delete(this);
	}
}
