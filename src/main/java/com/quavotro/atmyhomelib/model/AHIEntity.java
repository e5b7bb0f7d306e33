/*
 * Contract for any object that exposes an Integer id through getId.
 */
package com.quavotro.atmyhomelib.model;

public interface AHIEntity {
    public Integer getId();
}
