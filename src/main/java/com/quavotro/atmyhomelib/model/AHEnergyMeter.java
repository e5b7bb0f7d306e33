package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Class describing an energy meter (electricity, water, gas, hot water, heating/cooling)
 */
@DatabaseTable(tableName = "energy_meter")
public class AHEnergyMeter extends AHPlantObject implements AHIOperation {

	@DatabaseField (dataType = DataType.STRING)	public String address = new String();
	@DatabaseField (dataType = DataType.STRING)	public String password;
	/**
	 * EnergyMeterMode and EnergyMeterUnitMeasure ordinals; a new meter measures electricity in W.
	 */
	@DatabaseField 	private Integer mode = AHEntity.EnergyMeterMode.EnergyMeterModeElectricity.ordinal();
	@DatabaseField 	private Integer unitmeasure = AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW.ordinal();

	@Override
	public int getResId() {
		return R.drawable.appenergy_small_black;
	}

	public AHEntity.EnergyMeterMode getMode() {
		return this.mode != null ? AHEntity.EnergyMeterMode.values()[this.mode] : null;
	}

	public void setMode(AHEntity.EnergyMeterMode mode) {
		this.mode = mode.ordinal();
	}

	public AHEntity.EnergyMeterUnitMeasure getUnitMeasure() {
		return this.unitmeasure != null ? AHEntity.EnergyMeterUnitMeasure.values()[this.unitmeasure] : null;
	}

	public void setUnitMeasure(AHEntity.EnergyMeterUnitMeasure unitMeasure) {
		this.unitmeasure = unitMeasure.ordinal();
	}

	/**
	 * Unit of the live reading, with the same labels as the unit lists of the config screen.
	 */
	public String unitMeasureName() {
		AHEntity.EnergyMeterUnitMeasure unit = getUnitMeasure();
		if (unit == null)
			return "";
		switch (unit) {
			case EnergyMeterUnitMeasureKW:
				return "W";
			case EnergyMeterUnitMeasureKG:
				return "kG";
			case EnergyMeterUnitMeasureLT:
				return "l";
			case EnergyMeterUnitMeasureM3:
				return "m3";
			case EnergyMeterUnitMeasureCAL:
				return "cal";
			case EnergyMeterUnitMeasureDAL:
				return "dal";
			case EnergyMeterUnitMeasureHL:
				return "hl";
			case EnergyMeterUnitMeasureFT3:
				return "ft3";
			case EnergyMeterUnitMeasureYD3:
				return "yd3";
			case EnergyMeterUnitMeasureGALUS:
				return "galUS";
			case EnergyMeterUnitMeasureGALUK:
				return "galUK";
			default:
				return "";
		}
	}

	/**
	 * Unit of the hour, day and month totals. A power in W adds up to energy: electricity totals
	 * come divided by 1000 from the connection, so they are kWh, while heating/cooling totals stay
	 * in Wh. Other units add up to themselves.
	 */
	public String cumulativeUnitMeasureName() {
		if (getUnitMeasure() == AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW) {
			return (getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) ? "kWh" : "Wh";
		}
		return unitMeasureName();
	}

	@Override
	public void delete(AHDatabaseHelper aDatabaseHelper) throws SQLException {

		Dao<AHEnergyMeter, Integer> energyMeterDao = aDatabaseHelper.getEnergyMeterDao();
		energyMeterDao.delete(this);
	}
}
