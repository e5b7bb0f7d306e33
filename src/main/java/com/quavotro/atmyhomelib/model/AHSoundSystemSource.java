/*
 * Maps a sound system source to the table "soundsystem_source", storing its address and its mode
 * as an ordinal. The constructor sets the mode to none and the title to an empty string.
 * cloneMySelf builds a copy field by field.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a sound system source
 */
@DatabaseTable(tableName = "soundsystem_source")
public class AHSoundSystemSource extends AHEntity {

	@DatabaseField	public String address;
	@DatabaseField	private Integer mode;
	
	public AHSoundSystemSource() {
		super();
		
		this.setMode(AHEntity.SoundSystemSourceMode.SoundSystemSourceModeNone);
		this.title = new String();
	}
	
	public AHEntity.SoundSystemSourceMode getMode() {		
		return this.mode != null ? AHEntity.SoundSystemSourceMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.SoundSystemSourceMode mode) {
		this.mode = mode.ordinal();
	}
	
	/**
	 * Copies only mode, address, id and title into a fresh instance; the copy keeps the same id,
	 * so both refer to the same row.
	 */
	public AHSoundSystemSource cloneMySelf() {
		
		AHSoundSystemSource source = new AHSoundSystemSource();
		
		// A null mode here would make setMode throw.
		source.setMode(this.getMode());
		source.address = this.address;
		source.id = this.id;
		source.title = this.title;
		
		return source;
	}

	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHSoundSystemSource, Integer> sourceDao = aDatabaseHelper.getSoundsystemSourceDao();
    	sourceDao.delete(this);
	}
}
