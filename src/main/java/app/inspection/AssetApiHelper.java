/*
 * Builds the web-service URLs of the asset forms, turns downloaded lists into picker items, finds
 * names and records by guid, and writes the parts of a multipart attachment upload. prepare()
 * copies the service addresses and the session company into static fields. Every URL builder and
 * setupAddAssetModel read those fields, so they see whatever the last prepare() stored. Each
 * picker item is a one-entry map from id to label, built by item(). Linked assets are filtered
 * through findProduct and isRetired, and the guid look-ups compare without regard to case and give
 * null when nothing matches.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravotro.inspectionmanager.add_asset_model.AddAssetModel;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatus;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatusList;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypes;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypesList;
import com.dravotro.inspectionmanager.add_asset_model.Assets;
import com.dravotro.inspectionmanager.add_asset_model.CompanyJobFunctions;
import com.dravotro.inspectionmanager.add_asset_model.CompanyModel;
import com.dravotro.inspectionmanager.add_asset_model.CompanyModelList;
import com.dravotro.inspectionmanager.add_asset_model.FileUpload;
import com.dravotro.inspectionmanager.add_asset_model.LinkedAssetsList;
import com.dravotro.inspectionmanager.add_asset_model.Locations;
import com.dravotro.inspectionmanager.add_asset_model.LocationsList;
import com.dravotro.inspectionmanager.add_asset_model.Product;
import com.dravotro.inspectionmanager.add_asset_model.ProductList;
import com.dravotro.inspectionmanager.add_asset_model.ProductUserList;
import com.dravotro.inspectionmanager.add_asset_model.ServiceScheduleTypes;
import com.dravotro.inspectionmanager.add_asset_model.ServiceScheduleTypesList;
import com.dravotro.inspectionmanager.add_asset_model.TimeUnits;
import com.dravotro.inspectionmanager.add_asset_model.TimeUnitsList;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared by the add and update asset screens: the web service URLs, the picker items (one-entry
 * maps of id to label), the look-ups by guid and the parts of the attachment upload. prepare()
 * reads the current service addresses and company, and is called before each other call.
 */
public final class AssetApiHelper {

	/**
	 * Static state shared by all callers. Before the first prepare() each field is null, and
	 * string concatenation would put the text "null" into every URL built from it.
	 */
	private static String serviceUrl;
	private static String assetMgtUrl;
	private static String locationServiceUrl;
	private static String commonServiceUrl;
	private static String companyId;

	private AssetApiHelper() {
	}

	/**
	 * Only this method assigns the static fields, so it has to run again whenever the session
	 * company or the service addresses change.
	 */
	public static void prepare() {
		serviceUrl = MIMUtilities.getServiceUrl();
		assetMgtUrl = MIMUtilities.getAssetMgtUrl();
		locationServiceUrl = MIMUtilities.getLocationServiceUrl();
		commonServiceUrl = MIMUtilities.getCommonServiceUrl();
		companyId = Application.getSyncManager().companyId;
	}

	/**
	 * The new model belongs to the session company until a company is picked.
	 */
	public static void setupAddAssetModel(AddAssetModel model) {
		model.setCompany(companyId);
	}

	/**
	 * The company id is appended unencoded. Values taken from records, such as productId and
	 * productFamily below, go through Uri.encode so that characters like & or spaces stay inside
	 * their parameter.
	 */
	public static String getProductsUrl() {
		return assetMgtUrl + "products?company=" + companyId;
	}

	public static String getProductMetaUrl(String productId) {
		return assetMgtUrl + "productMetaAttributes?company=" + companyId + "&product=" + Uri.encode(productId);
	}

	public static String linkedAssetsUrl() {
		return serviceUrl + "assets?company=" + companyId;
	}

	public static String getAssetStatusUrl() {
		return serviceUrl + "assetStatuses?company=" + companyId;
	}

	public static String getLocationsUrl() {
		return locationServiceUrl + "locations?company=" + companyId;
	}

	public static String getProductUsersUrl(String productFamily) {
		return serviceUrl + "companyJobFunctions?company=" + companyId + "&productFamily=" + Uri.encode(productFamily);
	}

	/**
	 * The id is appended as a path segment without encoding.
	 */
	public static String getDeleteAttachmentUrl(String id) {
		return commonServiceUrl + "files/" + id;
	}

	/**
	 * A null list gives null rather than an empty list, so a caller can tell a list not yet loaded
	 * from one with no entries. Every get*Items method here follows this rule; getAttachmentList
	 * instead gives an empty array.
	 */
	public static ArrayList<HashMap<String, String>> getProductItems(ProductList list) {
		if (list == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (Product product : list.getProductList()) {
			items.add(item(product.getGuid(), product.getName()));
		}
		return items;
	}

	/**
	 * The users of every job function, each once. The names come from the local user profiles by
	 * person id; an id without a profile shows as itself.
	 */
	public static ArrayList<HashMap<String, String>> getUserItems(ProductUserList list, Activity activity) {
		if (list == null || list.getCompanyJobFunctions() == null) {
			return null;
		}
		// Collects the person ids of all job functions in first-seen order, each once. For job
		// functions listing [a, b] and [b, c], the ids become [a, b, c].
		ArrayList<String> ids = new ArrayList<String>();
		for (CompanyJobFunctions jobFunction : list.getCompanyJobFunctions()) {
			for (String id : jobFunction.getUsers()) {
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		Map<String, String> names = new LinkedHashMap<String, String>();
		// With no ids the query is skipped, which also avoids an empty IN () clause, and the
		// result is an empty list.
		if (!ids.isEmpty()) {
			// Adds one bound ? per id, so three ids give "?,?,?". The ids are then passed as query
			// arguments instead of being spliced into the SQL text.
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			String sqlQuery = "SELECT UP.Firstname, UP.Lastname, PR.Personid"
					+ " FROM SS_UM_USERPROFILES UP JOIN SS_WM_PERSONS PR"
					+ " on UP.UserprofileId = PR.Userprofileid"
					+ " WHERE PR.Personid in (" + placeholders + ")";
			Cursor cursor = InspectionDatabaseHelper.getInstance(activity).query(sqlQuery,
					ids.toArray(new String[ids.size()]));
			while (cursor.moveToNext()) {
				// Columns are read by position in SELECT order: 2 is Personid, and 0 and 1 are the
				// first and last name, joined with one space.
				names.put(cursor.getString(2), cursor.getString(0) + " " + cursor.getString(1));
			}
			cursor.close();
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (String id : ids) {
			// Labels follow the order of ids, not the order in which the cursor returned rows.
			items.add(item(id, names.containsKey(id) ? names.get(id) : id));
		}
		return items;
	}

	public static ArrayList<HashMap<String, String>> getLocationItems(LocationsList list) {
		if (list == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (Locations location : list.getLocationList()) {
			items.add(item(location.getGuid(), location.getName()));
		}
		return items;
	}

	/**
	 * Retired assets and assets of products not in the product list cannot be linked.
	 */
	public static ArrayList<HashMap<String, String>> getLinkedAssetItems(LinkedAssetsList list, ProductList products,
			AssetStatusList statuses) {
		// Unlike the other item builders, this one also returns null when the list holds no assets
		// array.
		if (list == null || list.getAssetsList() == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (Assets asset : list.getAssetsList()) {
			// A null product list turns this filter off. With a list, an asset whose product guid
			// is absent from it is skipped.
			if (products != null && findProduct(asset.getProduct(), products) == null) {
				continue;
			}
			// Checked after the product filter. isRetired treats an unknown status as not retired,
			// so such assets stay in the list.
			if (isRetired(asset.getStatus(), statuses)) {
				continue;
			}
			items.add(item(asset.getGuid(), asset.getName()));
		}
		return items;
	}

	public static ArrayList<HashMap<String, String>> getScheduleTypeItems(ServiceScheduleTypesList list) {
		if (list == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (ServiceScheduleTypes type : list.getServiceScheduleTypesList()) {
			items.add(item(type.getGuid(), type.getName()));
		}
		return items;
	}

	public static ArrayList<HashMap<String, String>> getTimeUnitItems(TimeUnitsList list) {
		if (list == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (TimeUnits unit : list.getTimeUnitsList()) {
			items.add(item(unit.getGuid(), unit.getName()));
		}
		return items;
	}

	/**
	 * The file guids of the attachments, in list order.
	 */
	public static String[] getAttachmentList(ArrayList<HashMap<String, FileUpload>> attachments) {
		// Each attachment map carries one file guid as its key, so the array has one entry per
		// attachment. A null list gives an empty array.
		ArrayList<String> ids = new ArrayList<String>();
		if (attachments != null) {
			for (HashMap<String, FileUpload> attachment : attachments) {
				ids.addAll(attachment.keySet());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * The first match wins, and a null guid or list gives null. The other find methods follow the
	 * same rule.
	 */
	public static Product findProduct(String guid, ProductList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (Product product : list.getProductList()) {
			if (guid.equalsIgnoreCase(product.getGuid())) {
				return product;
			}
		}
		return null;
	}

	public static String findCompanyName(String guid, CompanyModelList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (CompanyModel company : list.getCompanyListData()) {
			if (guid.equalsIgnoreCase(company.getGuid())) {
				return company.getName();
			}
		}
		return null;
	}

	public static String findLocationName(String guid, LocationsList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (Locations location : list.getLocationList()) {
			if (guid.equalsIgnoreCase(location.getGuid())) {
				return location.getName();
			}
		}
		return null;
	}

	public static String findScheduleTypeName(String guid, ServiceScheduleTypesList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (ServiceScheduleTypes type : list.getServiceScheduleTypesList()) {
			if (guid.equalsIgnoreCase(type.getGuid())) {
				return type.getName();
			}
		}
		return null;
	}

	public static String findTimeUnitName(String guid, TimeUnitsList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (TimeUnits unit : list.getTimeUnitsList()) {
			if (guid.equalsIgnoreCase(unit.getGuid())) {
				return unit.getName();
			}
		}
		return null;
	}

	public static String findLinkedAssetName(String guid, LinkedAssetsList list) {
		if (guid == null || list == null || list.getAssetsList() == null) {
			return null;
		}
		for (Assets asset : list.getAssetsList()) {
			if (guid.equalsIgnoreCase(asset.getGuid())) {
				return asset.getName();
			}
		}
		return null;
	}

	public static AssetTypes findAssetType(String guid, AssetTypesList list) {
		if (guid == null || list == null) {
			return null;
		}
		for (AssetTypes type : list.getAssetTypes()) {
			if (guid.equalsIgnoreCase(type.getGuid())) {
				return type;
			}
		}
		return null;
	}

	/**
	 * A file Uri gives its own path; a media Uri is looked up in the media store.
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// When the resolver returns no cursor or no row, the result falls back to the Uri's own
		// path.
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	/**
	 * The whole file; a file that cannot be read gives no bytes.
	 */
	public static byte[] readFileBytes(File file) {
		// Reads in 8192-byte chunks until read returns -1. An IOException at any point, including
		// a missing file, discards what was read so far and returns an empty array.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			// Runs on both the success and the failure path; a failure while closing is only
			// printed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes one form part. With data it is a file part named value; without, a text field whose
	 * content is value.
	 */
	public static void writeMultipartField(DataOutputStream dos, byte[] data, String name, String value,
			String lineEnd, String twoHyphens, String boundary) throws IOException {
		// Each part opens with twoHyphens, the boundary and lineEnd. This method writes no closing
		// boundary, so that must follow the last part.
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		if (data != null) {
			// DataOutputStream.writeBytes keeps only the low byte of each char. This header is
			// therefore encoded as UTF-8 bytes so that a non-ASCII file name stays intact.
			dos.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + value + "\""
					+ lineEnd).getBytes("UTF-8"));
			dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(data);
		} else {
			// Written with writeBytes, so name is sent as one byte per char.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// A null value is sent as an empty field.
			dos.write((value != null ? value : "").getBytes("UTF-8"));
		}
		// Ends the content so the next delimiter starts on its own line.
		dos.writeBytes(lineEnd);
	}

	/**
	 * Status guids compare without regard to case. A null guid, a null list or a guid not in the
	 * list counts as not retired.
	 */
	private static boolean isRetired(String statusGuid, AssetStatusList statuses) {
		if (statusGuid == null || statuses == null) {
			return false;
		}
		for (AssetStatus status : statuses.getAssetStatuses()) {
			if (statusGuid.equalsIgnoreCase(status.getGuid())) {
				return status.isRetired();
			}
		}
		return false;
	}

	/**
	 * Builds the one-entry map shape every picker item here uses: the key is the id and the value
	 * is the label shown.
	 */
	private static HashMap<String, String> item(String id, String label) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(id, label);
		return item;
	}
}
