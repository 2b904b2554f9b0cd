/*
 * Holds one filter's id, name, description, sync id, sort order and instance id, with equality and
 * hashing based on the id alone.
 */
package com.obvavia.cventconnect.models;

/**
 * Holds a filter entry, compared by its id
 */
public class FilterObject {
    public int _id;
    public String name;
    public String description;
    public String syncID;
    public int sortID;
    public int instanceID;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FilterObject) {
            if (this._id == ((FilterObject) o)._id)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals.
        return this._id;
    }
}
