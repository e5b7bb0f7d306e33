package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * An entity and the DAO that stores it, handed to UpdateDb to be written off the UI thread.
 */
public class AHUpdateDbMessage<T> {
    public Dao<T, Integer> dao;
    public T value;

    public AHUpdateDbMessage(Dao<T, Integer> dao, T value) {
        this.dao = dao;
        this.value = value;
    }

    /**
     * Inserts the entity when it has no row yet and updates its row otherwise.
     */
    public void save() throws SQLException {
        dao.createOrUpdate(value);
    }
}
