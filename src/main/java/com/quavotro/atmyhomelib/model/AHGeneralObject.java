/*
 * Abstract base for rows that reference devices. Each nullable Integer column holds the oid of a
 * device in one category: sound system, thermoregulation, command, automation, energy meter,
 * burglar, camera, light, scenario or dry contact.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DatabaseField;

abstract public class AHGeneralObject extends AHObjectEntity {

    /**
     * Every reference column starts null, so a new object references nothing until a caller
     * assigns an oid before saving.
     */
    @DatabaseField
    public Integer soundsystem_amplifier_oid = null;
    @DatabaseField
    public Integer soundsystem_ambient_oid = null;

    @DatabaseField
    public Integer thermoregulation_slave_probe_oid = null;
    @DatabaseField
    public Integer thermoregulation_external_probe_oid = null;
    @DatabaseField
    public Integer thermoregulation_zone_oid = null;
    @DatabaseField
    public Integer thermoregulation_unit_oid = null;

    @DatabaseField
    public Integer command_oid = null;

    @DatabaseField
    public Integer automation_oid = null;

    @DatabaseField
    public Integer energy_meter_oid = null;

    @DatabaseField
    public Integer burglar_unit_oid = null;
    @DatabaseField
    public Integer burglar_zone_oid = null;

    @DatabaseField
    public Integer cam_oid = null;

    @DatabaseField
    public Integer light_oid = null;

    @DatabaseField
    public Integer scenario_oid = null;

    @DatabaseField
    public Integer dry_contact_oid = null;
}
