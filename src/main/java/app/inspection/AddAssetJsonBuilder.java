package app.inspection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Makes the Gson that writes an asset body. With omitNulls set, fields that are null are left out
 * of the JSON; otherwise they are written as null.
 */
public final class AddAssetJsonBuilder {

	public boolean omitNulls = false;

	public AddAssetJsonBuilder() {
	}

	public Gson getBuilder() {
		GsonBuilder builder = new GsonBuilder();
		if (!omitNulls) {
			builder.serializeNulls();
		}
		return builder.create();
	}
}
