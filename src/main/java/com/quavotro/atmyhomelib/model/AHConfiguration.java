package com.quavotro.atmyhomelib.model;

/**
 * A configuration offered by another device sharing its database: the file name to download, its
 * type and the title shown in the list.
 */
public class AHConfiguration {

    public enum AHConfigurationType {
        ConfigurationTypeDb
    }

    public String name;
    public AHConfigurationType type;
    public String title;

    /**
     * The list adapter shows each configuration by its title.
     */
    @Override
    public String toString() {
        return title;
    }
}
