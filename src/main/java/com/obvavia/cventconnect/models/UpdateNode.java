package com.obvavia.cventconnect.models;

import java.util.Vector;

public class UpdateNode {
	// <SQL> - 0 or many, that need to be executed to transform the device's
	// database
	private Vector<String> mSQLStatements = new Vector<String>();

	/**
	 * Returns the live vector, never a copy, so callers add statements to it directly.
	 */
	public Vector<String> getSQLStatements() {
		return mSQLStatements;
	}
}
