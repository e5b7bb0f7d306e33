package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Class describing a zone of the burglar alarm
 */
@DatabaseTable(tableName = "burglar_zone")
public class AHBurglarZone extends AHPlantObject {

	@DatabaseField (dataType = DataType.STRING)	public String address = new String();
}
