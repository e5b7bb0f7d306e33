package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a plant automation device (shutter, curtain, gate, ...)
 */
@DatabaseTable(tableName = "automation")
public class AHAutomation extends AHPlantObjectSwitchDevice implements AHIOperation {

	/**
	 * AutomationMode ordinal; reordering AutomationMode constants changes what saved rows mean.
	 */
	@DatabaseField private Integer mode;

	/**
	 * Sets the timing so getTiming has a value, and starts as a shutter with no page and
	 * interface "00".
	 */
	public AHAutomation() {
		super();

		this.setMode(AHEntity.AutomationMode.AutomationModeShutter);
		this.page_oid = null;
		this.setTiming(AHEntity.SwitchTiming.LightTimingNone);
		this.inter = "00";
	}

	@Override
	public int getResId() {
		return R.drawable.appmov_small_black;
	}

	public AHEntity.AutomationMode getMode() {
		return this.mode != null ? AHEntity.AutomationMode.values()[this.mode] : null;
	}

	public void setMode(AHEntity.AutomationMode mode) {
		this.mode = mode.ordinal();
	}

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHAutomation, Integer> automationDao = aDatabaseHelper.getAutomationDao();
		automationDao.delete(this);
	}
}
