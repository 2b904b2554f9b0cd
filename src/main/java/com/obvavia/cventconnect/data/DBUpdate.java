/*
 * Holds one version number and the SQL statements for it. The setters store the given values as
 * they are, so callers share the same Vector.
 */
package com.obvavia.cventconnect.data;

import java.util.Vector;

/**
 * POJO for DB Update object
 * 
 */
public class DBUpdate {

    private Vector<String> _sqlStatements;
    private int _version;

    public void setSQLStatements(Vector<String> value) {
        this._sqlStatements = value;
    }

    public Vector<String> getSQLStatements() {
        return this._sqlStatements;
    }

    public void setVersion(int value) {
        this._version = value;
    }

    public int getVersion() {
        return this._version;
    }

}
