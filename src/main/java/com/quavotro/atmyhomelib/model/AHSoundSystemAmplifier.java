/*
 * Persists a sound system amplifier, holding only its inherited address, to the table
 * "soundsystem_amplifier", and deletes it through the amplifier DAO.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a sound system amplifier on OpenWebNet
 */
@DatabaseTable(tableName = "soundsystem_amplifier")
public class AHSoundSystemAmplifier extends AHSoundSystemObject {

	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {
		
		Dao<AHSoundSystemAmplifier, Integer> amplifierDao = aDatabaseHelper.getSoundsystemAmplifierDao();
    	amplifierDao.delete(this);
	}

}
