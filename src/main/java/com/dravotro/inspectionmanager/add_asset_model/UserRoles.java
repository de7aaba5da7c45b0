/*
 * Empty class with only a no-argument constructor; it holds no data.
 */
package com.dravotro.inspectionmanager.add_asset_model;

public class UserRoles {

	public UserRoles() {
	}
}
