package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Class describing a dry contact input of the plant
 */
@DatabaseTable(tableName = "dry_contact")
public class AHDryContact extends AHPlantObject {

	@DatabaseField (dataType = DataType.STRING)	public String address = new String();
	/**
	 * 1 when the contact state is read inverted, 0 otherwise.
	 */
	@DatabaseField 	public Integer invert = 0;
}
