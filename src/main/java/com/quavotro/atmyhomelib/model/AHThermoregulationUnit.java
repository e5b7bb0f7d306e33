/*
 * Maps a thermoregulation unit to the table "thermoregulation_unit". Its persisted state is six
 * program strings and thirty-two scenario strings, each a separate plain column, plus the
 * inherited address and a plant_oid link. The code gives these strings no internal structure; each
 * is read and written as a whole. plantMode and plantTitle are not annotated, so they live only in
 * memory and must be set by whoever loads the unit. delete removes the row through the unit DAO
 * from the database helper.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a thermoregulation unit
 */
@DatabaseTable(tableName = "thermoregulation_unit")
public class AHThermoregulationUnit extends AHThermoregulationObject {
		
	// Stati delle programmazioni
	
	@DatabaseField   				             public String programs1;
	/**
	 * Every program and scenario column starts null, because these fields have no initialiser and
	 * there is no constructor.
	 */
	@DatabaseField   				             public String programs2;
	@DatabaseField   				             public String programs3;
	@DatabaseField   				             public String programw1;
	@DatabaseField   				             public String programw2;
	@DatabaseField   				             public String programw3;
	
		
	// Stati delle scenari preimpostati in estate e in inverno
	
	@DatabaseField   				             public String scenarios1;
	@DatabaseField   				             public String scenarios2;
	@DatabaseField   				             public String scenarios3;
	@DatabaseField   				             public String scenarios4;
	@DatabaseField   				             public String scenarios5;
	@DatabaseField   				             public String scenarios6;
	@DatabaseField   				             public String scenarios7;
	@DatabaseField   				             public String scenarios8;
	@DatabaseField   				             public String scenarios9;
	@DatabaseField   				             public String scenarios10;
	@DatabaseField   				             public String scenarios11;
	@DatabaseField   				             public String scenarios12;
	@DatabaseField   				             public String scenarios13;
	@DatabaseField   				             public String scenarios14;
	@DatabaseField   				             public String scenarios15;
	@DatabaseField   				             public String scenarios16;
	@DatabaseField   				             public String scenariow1;
	@DatabaseField   				             public String scenariow2;
	@DatabaseField   				             public String scenariow3;
	@DatabaseField   				             public String scenariow4;
	@DatabaseField   				             public String scenariow5;
	@DatabaseField   				             public String scenariow6;
	@DatabaseField   				             public String scenariow7;
	@DatabaseField   				             public String scenariow8;
	@DatabaseField   				             public String scenariow9;
	@DatabaseField   				             public String scenariow10;
	@DatabaseField   				             public String scenariow11;
	@DatabaseField   				             public String scenariow12;
	@DatabaseField   				             public String scenariow13;
	@DatabaseField   				             public String scenariow14;
	@DatabaseField   				             public String scenariow15;
	@DatabaseField   				             public String scenariow16;
	/**
	 * Starts null; the address decoding inherited from the base class does not use it.
	 */
	@DatabaseField   				             public Integer plant_oid = null;


		/**
		 * plantMode and plantTitle are not persisted, so they are empty after a load until a
		 * caller fills them.
		 */
		public AHEntity.ThermoregulationPlantMode plantMode;
		public String plantTitle;
		
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHThermoregulationUnit, Integer> unitDao = aDatabaseHelper.getThermoregulationUnitDao();
    	unitDao.delete(this);
	}


}
