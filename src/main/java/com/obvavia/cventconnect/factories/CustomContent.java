/*
 * Content whose projection, table joins, where and order clauses are plain strings set from
 * outside; the setters must run before create, because create builds the SQL from these getters.
 */
package com.obvavia.cventconnect.factories;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

class CustomContent extends Content {

	String[] projections;
	String where;
	String order;
	String tables;


	@Override
	protected void queryArguments(Context context,
	                              HashMap<String,Object> itemMap) {

		//unused
	}


	public void setProjections(String[] proj) {
		projections = proj;
	}

	public void setTables(String tab) {
		tables = tab;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public void setOrder(String ord) {
		order = ord;
	}

	protected String[] getProjection() {
		return projections;
	}

	protected String getTableJoins() {
		return tables;
	}

	protected String getWhere() {
		return where;
	}

	protected String getOrderBy() {
		return order;
	}


	/**
	 * Bundle that contributes no items to the query map, with getVoid left to callers as an empty
	 * hook.
	 */
	public static abstract class CustomInterface extends ContentBundle {

		@Override
		protected void getItems(HashMap<String,Object> itemMap) {
		}

		public abstract void getVoid();

	}

}
