package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing a raw OpenWebNet command: a stored frame sent as it is.
 */
@DatabaseTable(tableName = "command")
public class AHCommand extends AHPlantObject implements AHIOperation {

	@DatabaseField (dataType = DataType.STRING)	public String frame = new String();
	@DatabaseField (columnName ="image", dataType = DataType.BYTE_ARRAY) public byte[] image;
	@DatabaseField							public String speechname;
	/**
	 * Gateway the frame is sent through; the plant_gateway trigger sets it to NULL when that
	 * gateway is deleted.
	 */
	@DatabaseField							public Integer gateway_oid;

	@Override
	public int getResId() {
		return R.drawable.appcustom_small_black;
	}

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHCommand, Integer> commandDao = aDatabaseHelper.getCommandDao();
		commandDao.delete(this);
	}
}
