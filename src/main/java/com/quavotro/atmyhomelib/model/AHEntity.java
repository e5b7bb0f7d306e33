/*
 * Base for the model's database-backed entities. OrmLite maps id to a generated "oid" column and
 * title to a string column, and every subclass inherits both. The class also groups the enums that
 * describe device setups (camera, switch, energy meter, automation, scenario, thermoregulation,
 * sound system and gateway modes), so subclasses share one set of types. It implements Parcelable,
 * and getResId and getPageName return -1 unless a subclass overrides them.
 */
package com.quavotro.atmyhomelib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class AHEntity implements Parcelable {
    /**
     * generatedId makes the database assign this value on insert, so a new object holds null here
     * until it is first created through a DAO.
     */
    @DatabaseField(columnName = "oid", generatedId = true)
    public Integer id;
    @DatabaseField(dataType = DataType.STRING)
    public String title = null;

    /**
     * Returns -1 when a subclass supplies no resource id; getPageName follows the same convention.
     */
    public int getResId() {
        return -1;
    }

    public int getPageName() {
        return -1;
    }

    public enum CamMode {
        CamModeBus,
        CamModeIp,
        CamModeBusStreaming
    }

    public enum SwitchMode {
        LightModeNormal,
        LightModeDimmer,
        LightModeOnlyOff
    }

    /**
     * The constants are not in duration order, because the sub-minute timings follow 15m, so
     * ordinal() does not rank durations.
     */
    public enum SwitchTiming {
        LightTimingNone,
        LightTiming1m,
        LightTiming2m,
        LightTiming3m,
        LightTiming4m,
        LightTiming5m,
        LightTiming15m,
        LightTiming30s,
        LightTiming500ms
    }
    public enum EnergyMeterUnitMeasure {
        EnergyMeterUnitMeasureKW,
        EnergyMeterUnitMeasureKG,
        EnergyMeterUnitMeasureLT,
        EnergyMeterUnitMeasureM3,
        EnergyMeterUnitMeasureCAL,
        EnergyMeterUnitMeasureDAL,
        EnergyMeterUnitMeasureHL,
        EnergyMeterUnitMeasureFT3,
        EnergyMeterUnitMeasureYD3,
        EnergyMeterUnitMeasureGALUS,
        EnergyMeterUnitMeasureGALUK
    }

    public enum EnergyMeterMode {
        EnergyMeterModeElectricity,
        EnergyMeterModeWater,
        EnergyMeterModeGas,
        EnergyMeterModeHotWater,
        EnergyMeterModeHeatingCooling
    }

    public enum AutomationMode {
        AutomationModeShutter,
        AutomationModeTent,
        AutomationModeTilting,
        AutomationModeFan,
        AutomationModeIrrigation,
        AutomationModeControlled,
        AutomationModeGate,
        AutomationModeLock
    }

    public enum ScenarioMode {
        ScenarioModeNormal,
        ScenarioModeImproved,
        ScenarioModeCenPlus
    }

    public enum ThermoregulationPlantMode {
        ThermoregulationPlantMode99Zones,
        ThermoregulationPlantMode4Zones,
    }

    public enum ThermoregulationZoneMode {
        ThermoregulationZoneModeNormal,
        ThermoregulationZoneModeFancoil,
    }

    public enum SoundSystemPlantMode {
        SoundSystemPlantModeMulti,
        SoundSystemPlantModeMono,
    }

    public enum SoundSystemSourceMode {
        SoundSystemSourceModeNone,
        SoundSystemSourceModeRadio,
        SoundSystemSourceModeAux,
        SoundSystemSourceModeMultimedia,
    }

    public enum OpenWebNetGatewayMode {
        OpenWebNetGatewayModeNormal,
        OpenWebNetGatewayModeNoMonitor,
        OpenWebNetGatewayModeNoMonitorNoCommand,
    }

    /**
     * None is 0 and the others are distinct bits, so getVal() results can be OR-ed together; for
     * example, door lock (1) plus stairs light (2) gives 3.
     */
    public enum CamOptionFlags {
        CamOptionFlagsNone(0),
        CamOptionFlagsShowDoorLock(1),
        CamOptionFlagsShowStairsLight(2);

        private final int val;

        private CamOptionFlags(int value) {
            this.val = value;
        }

        public int getVal() {
            return val;
        }
    }

    // Parcelable
    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


    }

    /**
     * This field is static and non-final, so one value is shared by every entity class and
     * instance, and any assignment is seen by all.
     */
    public static long typeColumn = 0x0;

}
