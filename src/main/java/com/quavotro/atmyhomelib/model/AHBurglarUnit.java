package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Class describing the burglar alarm unit. Its table holds only the title besides the oid, so it
 * extends AHEntity and not AHObjectEntity, whose sort column burglar_unit does not have.
 */
@DatabaseTable(tableName = "burglar_unit")
public class AHBurglarUnit extends AHEntity {

}
