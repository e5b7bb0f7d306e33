/*
 * Maps a plant to the ORMLite table "plant". It stores the connection settings, a password and a
 * hostname that may carry a ":port" suffix, along with per-section order and hide values. The
 * constructor resets the defaults, including the inherited sort and title. hostname() and port()
 * both split the stored hostname on ":" to get the host and the port. delete removes this row
 * through the plant DAO obtained from the database helper.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * Base class describing an OpenWebNet plant and its attributes
 */
@DatabaseTable(tableName = "plant")
public class AHPlant extends AHObjectEntity implements AHIOperation {

	public boolean isChecked = false;

	@DatabaseField(dataType = DataType.STRING)
    public String password;

    @DatabaseField					public Integer grouppages = null;
	@DatabaseField					public Integer environmentsastabs = null;

	/**
	 * Holds either a bare host or "host:port"; hostname() and port() split it, so it must not be
	 * null when they are called.
	 */
	@DatabaseField(dataType = DataType.STRING)              public String hostname       = "";
    @DatabaseField              public Integer imported       = null;

	@DatabaseField              public Integer lightsorder = 0;    
    @DatabaseField              public Integer automationsorder = 0;    
    @DatabaseField              public Integer camsorder = 0;    
    @DatabaseField              public Integer commandsorder = 0;    
    @DatabaseField              public Integer thermoregulationorder = 0;    
    @DatabaseField              public Integer soundsystemorder = 0;    
	@DatabaseField              public Integer environmentsorder = 0;
	@DatabaseField				public Integer favoritesorder = 0;
    
    @DatabaseField              public Integer hideautomations;    
    @DatabaseField              public Integer hidecams;    
    @DatabaseField              public Integer hidecommands;    
    @DatabaseField              public Integer hidelights;    
    @DatabaseField              public Integer hidescenarios;    
    @DatabaseField              public Integer hidesoundsystem;    
    @DatabaseField              public Integer hidethermoregulation;
    
    @DatabaseField              public Integer hideenergy = 0;
    @DatabaseField              public Integer hideburglar = 0;
    @DatabaseField              public Integer hidedrycontact = 0;
    /**
     * These three sections default to 99, 100 and 99, while the other order fields start at 0.
     */
    @DatabaseField              public Integer energyorder = 99;
    @DatabaseField              public Integer burglarorder = 100;
    @DatabaseField              public Integer drycontactorder = 99;
    @DatabaseField              public Integer startupdefault = 0;
    @DatabaseField              public Integer speechlanguage = 0;
    @DatabaseField              public Integer smartwatch =0;

    @DatabaseField              public Integer scenariosorder;

	public Date   creationDate;
	public String db;
		
	/**
	 * Repeats the field initialisers and also sets the inherited sort to -1 and title to "". The
	 * hide flags other than energy, burglar and dry contact, and scenariosorder, stay null.
	 */
	public AHPlant() {
		super();
		
		this.sort = -1;
		this.title = "";
		this.hostname = "";
		this.isChecked = false;
		this.lightsorder = 0;
		this.automationsorder = 0;
		this.camsorder = 0; 
		this.commandsorder = 0;
		this.thermoregulationorder = 0; 
		this.soundsystemorder = 0; 
		this.environmentsorder = 0;
		this.favoritesorder = 0;
		
		this.hideenergy = 0;
		this.hideburglar = 0;
		this.hidedrycontact = 0;
		this.energyorder = 99;
		this.burglarorder = 100;
		this.drycontactorder = 99;

		this.startupdefault = 0;
		this.speechlanguage = 0;
		this.smartwatch = 0;
	}
	
	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {
		
		Dao<AHPlant, Integer> plantDao = aDatabaseHelper.getPlantDao();
		plantDao.delete(this);
	}
	
	public String hostname() {
		
		String[] components = hostname.split(":");
		
		if (components != null && components.length == 2) {
			return components[0];
		}
		return hostname;
	}
	
	/**
	 * Falls back to 20000 unless there are exactly two parts and a positive port, e.g.
	 * "host:20005" gives 20005 and "host:0" gives 20000. A non-numeric port makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public int port() {
		
		int port = 20000;
		String[] components = hostname.split(":");
		
		if (components != null && components.length == 2 && Integer.valueOf(components[1]) > 0) {			
			port = Integer.valueOf(components[1]);
		}
		
		return port;
	}
}
