/*
 * Adds a persisted sort column that defaults to -1. It also adds a favorite state and a list of
 * parent zone ids. These two carry no @DatabaseField, so OrmLite neither stores nor loads them.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

abstract public class AHObjectEntity extends AHEntity {

    public enum Favorite {
        FavoriteOn,
        FavoriteOff,
        FavoriteUnknown
    }

    @DatabaseField
    public Integer sort = -1;
    public Favorite favorite = Favorite.FavoriteUnknown;

    public List<Integer> parentZone = new ArrayList<Integer>();

}
