/*
 * Maps a sound system ambient to the table "soundsystem_ambient". The inherited address and the
 * mode ordinal are persisted, and the constructor sets the mode to multi. Sources live only in an
 * in-memory list that callers fill and read by index.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Class describing a sound system ambient on OpenWebNet
 */
@DatabaseTable(tableName = "soundsystem_ambient")
public class AHSoundSystemAmbient extends AHSoundSystemObject {

	@DatabaseField					private Integer mode;
	/**
	 * Not annotated, so it is not stored and starts empty on every new instance.
	 */
	private ArrayList<AHSoundSystemSource> sources = new ArrayList<AHSoundSystemSource> ();

	public AHSoundSystemAmbient() {
		super();
		
		// Going through setMode keeps mode non-null, so getMode returns a value unless mode is
		// later cleared.
		this.setMode(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti);
	}

	public AHEntity.SoundSystemPlantMode getMode() {		
		return this.mode != null ? AHEntity.SoundSystemPlantMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.SoundSystemPlantMode mode) {
		this.mode = mode.ordinal();
	}

	public void addSource(AHSoundSystemSource aSource) {
		this.sources.add(aSource);
	}
	
	public int getSourcesCount() {
		return this.sources.size();
		
	}
	
	public int getIndexOfSource(AHSoundSystemSource aSource) {
		// Matches with equals and returns -1 when the source is not in the list.
		return this.sources.indexOf(aSource);
	}
	
	public void removeAllSources() {
		this.sources.clear();
	}
	
	public AHSoundSystemSource getSourceAtIndex(int aIndex) {
		
		// An index outside 0 to size-1 throws IndexOutOfBoundsException.
		return this.sources.get(aIndex);
	}
	
	public void removeSourceAtIndex(int aIndex) {
		// Removes by position and shifts the later sources down one index.
		this.sources.remove(aIndex);
	}
	
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {
		
		Dao<AHSoundSystemAmbient, Integer> ambientDao = aDatabaseHelper.getSoundsystemAmbientDao();
    	ambientDao.delete(this);
	}
}
