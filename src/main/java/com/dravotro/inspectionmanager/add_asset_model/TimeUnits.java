/*
 * Holds one time unit entry: an identifier, a display name and a flag, with plain accessors and no
 * validation, so unset strings stay null.
 */
package com.dravotro.inspectionmanager.add_asset_model;

public class TimeUnits {

	private String guid;
	private boolean isTimeUnit;
	private String name;

	public TimeUnits() {

	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isTimeUnit() {
		return isTimeUnit;
	}

	public void setTimeUnit(boolean isTimeUnit) {
		this.isTimeUnit = isTimeUnit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
