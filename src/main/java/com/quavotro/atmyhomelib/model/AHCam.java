package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a camera: a bus camera (address, level "0" private or "2" public) or an IP
 * camera (url).
 */
@DatabaseTable(tableName = "cam")
public class AHCam extends AHPlantObject implements AHIOperation {

	@DatabaseField (dataType = DataType.STRING)	public String address = new String();
	@DatabaseField (dataType = DataType.STRING)	public String password;
	@DatabaseField (dataType = DataType.STRING)	public String level = "0";
	@DatabaseField (dataType = DataType.STRING)	public String url = new String();
	/**
	 * CamMode ordinal, starting as a bus camera.
	 */
	@DatabaseField 	private Integer mode = AHEntity.CamMode.CamModeBus.ordinal();
	/**
	 * Bit mask of CamOptionFlags values; null means no option.
	 */
	@DatabaseField 	public Integer options;

	@Override
	public int getResId() {
		return R.drawable.apptelec_small_black;
	}

	public AHEntity.CamMode getMode() {
		return this.mode != null ? AHEntity.CamMode.values()[this.mode] : null;
	}

	public void setMode(AHEntity.CamMode mode) {
		this.mode = mode.ordinal();
	}

	/**
	 * Whether the detail shows the door lock button; a null mask means no.
	 */
	public boolean showDoorLock() {
		return this.options != null && (this.options & AHEntity.CamOptionFlags.CamOptionFlagsShowDoorLock.getVal()) != 0;
	}

	/**
	 * Whether the detail shows the stairs light button; a null mask means no.
	 */
	public boolean showStairsLight() {
		return this.options != null && (this.options & AHEntity.CamOptionFlags.CamOptionFlagsShowStairsLight.getVal()) != 0;
	}

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHCam, Integer> camDao = aDatabaseHelper.getCamDao();
		camDao.delete(this);
	}
}
