/*
 * Light device persisted to the table "light", with its mode stored as an ordinal. The constructor
 * sets the mode to normal, the timing to none, the interface to "00" and no page. It also supplies
 * the drawable and string resource ids used for its page.
 */
package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a plant light device
 */
@DatabaseTable(tableName = "light")
public class AHSwitch extends AHPlantObjectSwitchDevice implements AHIOperation {

	@DatabaseField private Integer mode;

	public AHSwitch() {
		super();

		this.setMode(AHEntity.SwitchMode.LightModeNormal);
		this.page_oid = null;
		// Setting a timing here keeps the inherited getTiming from unboxing a null value.
		this.setTiming(AHEntity.SwitchTiming.LightTimingNone);
		this.inter = "00";
	}

	@Override
	public int getResId() {
		return R.drawable.appillum_small_black;
	}

	@Override
	public int getPageName() {
		return R.string.Light;
	}


	public AHEntity.SwitchMode getMode() {		
		// Returns null when no mode is stored; an ordinal outside the enum throws.
		return this.mode != null ? AHEntity.SwitchMode.values()[this.mode] : null;
	}
	
	public void setMode(AHEntity.SwitchMode mode) {
		this.mode = mode.ordinal();
	}

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHSwitch, Integer> switchDao = aDatabaseHelper.getSwitchDao();
		switchDao.delete(this);
	}
}
