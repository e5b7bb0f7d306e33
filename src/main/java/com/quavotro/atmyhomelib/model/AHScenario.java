/*
 * Maps a scenario to the table "scenario". It stores its address, interface, key, image, speech
 * name, page link and four extra keys in the columns key1 to key4. mode is persisted as an ordinal
 * of the scenario mode enum and starts as normal. The constructor sets all four extra keys to "-1"
 * and the interface to "00". ambient() and point() decode the address string, and delete removes
 * the row through the helper's scenario DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing an OpenWebNet scenario and its attributes
 */
@DatabaseTable(tableName = "scenario")
public class AHScenario extends AHObjectEntity {
	
	@DatabaseField (dataType = DataType.STRING)				public String address = new String();
	@DatabaseField (columnName ="interface", dataType = DataType.STRING)
															public String inter = new String();
	@DatabaseField	(dataType = DataType.STRING)			public String key = new String();
	@DatabaseField 	(columnName ="image", dataType = DataType.BYTE_ARRAY) 	
															public byte[] image;
	/**
	 * Stored as an ordinal, so reordering the enum constants changes how existing rows are read
	 * back.
	 */
	@DatabaseField 	private Integer mode 	= AHEntity.ScenarioMode.ScenarioModeNormal.ordinal();

	/**
	 * Column key1 maps to keyEnable, key2 to keyStart, key3 to keyStop and key4 to keyDisable.
	 */
	@DatabaseField 	(columnName ="key1", dataType = DataType.STRING) 	
															public String keyEnable = new String();

	@DatabaseField 	(columnName ="key2", dataType = DataType.STRING)
															public String keyStart = new String();

	@DatabaseField 	(columnName ="key3", dataType = DataType.STRING)
															public String keyStop = new String();

	@DatabaseField 	(columnName ="key4", dataType = DataType.STRING) 	
															public String keyDisable = new String();
	
	@DatabaseField public String speechname;
	
	@DatabaseField							public Integer page_oid = null;

	public AHScenario() {
		super();
		
		// All four keys start as "-1" instead of the empty strings given by the field
		// initialisers.
		this.keyDisable = "-1";
		this.keyEnable = "-1";
		this.keyStart = "-1";
		this.keyStop = "-1";
		this.inter = "00";
	}

	public AHEntity.ScenarioMode getMode() {		
		// Returns null only if no mode is stored; an out-of-range ordinal throws.
		return this.mode != null ? AHEntity.ScenarioMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.ScenarioMode mode) {
		this.mode = mode.ordinal();
	}

	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {
		
		Dao<AHScenario, Integer> scenarioDao = aDatabaseHelper.getScenarioDao();
		scenarioDao.delete(this);
	}
	
	/**
	 * Unlike the switch device version, this has no group or general check, so "0000" gives 0.
	 * Other traces: "07" gives 7, "12" gives null, "0312" gives 3. A non-numeric two-character
	 * address throws NumberFormatException.
	 */
	public Integer ambient() {
		
		Integer ambient = null;
		
		if (address.length() == 2 && Integer.parseInt(address) >= 0 && Integer.parseInt(address) <= 10) {
			
			String addressString = address.substring(0, 2);
			ambient = Integer.valueOf(addressString);
		}
		else if (address.length() == 4) {

			String addressString = address.substring(0, 2);
			ambient = Integer.valueOf(addressString);
		}

		return ambient;
	}
	/**
	 * Returns the last two digits of a four-character address, e.g. "0312" gives 12; any other
	 * length gives null.
	 */
	public Integer point() {
		
		Integer point = null;
		
		if (address.length() == 4) {
			String pointString = address.substring(2);
			point = Integer.valueOf(pointString);
		}
		return point;
	}

}
