// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: a content
// provider over the tables that the app's Database class declares, with a plain JSON sync.
//
// Schema: the class "Database" in the subclass's package is read by reflection. Each nested type
// annotated @Table becomes a table named by its @TableName constant, with one column per @Column
// constant (integer -> INTEGER, blob -> BLOB, guid/varchar/datetime -> TEXT; nullable = false ->
// NOT NULL) and UNIQUE(primaryKeys) (never a rowid alias, so text GUIDs fit integer-typed keys).
// The tables live in the file that app.inspection.InspectionDatabaseHelper opens (same name and
// version); they are created with IF NOT EXISTS whenever the database is opened.
//
// URIs (authority from the manifest's <provider>):
//   content://AUTHORITY/TABLE                 insert, update, delete, query on TABLE
//   content://AUTHORITY/clear                 delete: empties every table and forgets the sync state
//   content://AUTHORITY/sync/SERVICE/SCOPE    update(uri, null, PARAMETERS, null): one sync; returns 1
//                                             on success, 0 on failure
// Every row inserted or updated through a TABLE URI is remembered as changed until a sync uploads it
// (side table _sync_dirty); rows deleted through a TABLE URI are deleted locally only.
//
// Sync exchange (what the server must answer):
//   POST {serviceUrl}{SERVICE}/{SCOPE}/sync{PARAMETERS}
//     serviceUrl = Setup.setServiceUrl(...) (the app passes MIMUtilities.getMimUrl(), ending in "/");
//     PARAMETERS = the selection string given to update(), a query string such as
//     "?accessToken=..&PersonId=..&ProjectId=..&InspectionDate=1" ("?" is added when missing).
//     Content-Type: application/json; charset=utf-8
//   Request body:
//     {"anchor": <string from the last reply, or null on the first sync / after clear>,
//      "changes": {"<TABLE>": [{"<column>": value, ...}, ...], ...}}
//     "changes" holds only tables of SCOPE with changed rows (may be {}). Each row carries all of
//     the table's columns: integers as JSON numbers, text as strings, blobs as base64 strings
//     (no line breaks), NULL as null.
//   Reply: HTTP 200, body
//     {"anchor": "<any string, sent back on the next sync>",
//      "tables": {"<TABLE>": [{"<column>": value, ...}, ...], ...}}
//     Each row is stored whole (INSERT OR REPLACE on the table's primary key columns): columns left
//     out are stored as NULL, so send every column, including the NOT NULL ones. Unknown tables and
//     columns are ignored; blob columns are read from base64 strings; booleans become 1/0. Rows are
//     never hard-deleted by a sync: send them with "Deleted": 1.
//   Any other status, or a body that is not this JSON, fails the sync: nothing is stored and the
//   changed rows stay marked for the next sync.
package pl.selvin.android.syncframework.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.inspection.InspectionDatabaseHelper;
import pl.selvin.android.syncframework.ColumnType;
import pl.selvin.android.syncframework.Setup;
import pl.selvin.android.syncframework.anotation.Column;
import pl.selvin.android.syncframework.anotation.Table;
import pl.selvin.android.syncframework.anotation.TableName;

public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = "BaseContentProvider";
    private static final String SYNC = "sync";
    private static final String CLEAR = "clear";
    private static final String DIRTY = "_sync_dirty";
    private static final String ANCHOR = "_sync_anchor";
    /** The manifest's authority, used until attachInfo reads it from the ProviderInfo. */
    private static String authority = "com.dravotro.inspectionmanager.provider";

    private final Map<String, TableInfo> tables = new LinkedHashMap<String, TableInfo>();
    private SQLiteOpenHelper helper;

    private static final class TableInfo {
        String name;
        String scope;
        String[] primaryKeys;
        final Map<String, Column> columns = new LinkedHashMap<String, Column>();
    }

    public BaseContentProvider() {
    }

    public static Uri getDirUri(String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    public static Uri getSyncUri(String service, String scope) {
        return Uri.parse("content://" + authority + "/" + SYNC + "/" + service + "/" + scope);
    }

    public static Uri getClearUri() {
        return Uri.parse("content://" + authority + "/" + CLEAR);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info != null && info.authority != null) {
            authority = info.authority.split(";")[0];
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        try {
            final Class<?> database = Class.forName(getClass().getPackage().getName() + ".Database");
            for (Class<?> type : database.getDeclaredClasses()) {
                final Table table = type.getAnnotation(Table.class);
                if (table == null) {
                    continue;
                }
                final TableInfo info = new TableInfo();
                info.scope = table.scope();
                info.primaryKeys = table.primaryKeys();
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(TableName.class)) {
                        info.name = (String) field.get(null);
                    }
                    final Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        info.columns.put((String) field.get(null), column);
                    }
                }
                tables.put(info.name, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the table declarations", e);
        }
        helper = new SQLiteOpenHelper(getContext(), InspectionDatabaseHelper.DATABASE_NAME, null,
                InspectionDatabaseHelper.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                createTables(db);
            }
        };
        // Opened at once, so the tables exist before the app reads them through its own helper.
        helper.getWritableDatabase();
        return true;
    }

    private void createTables(SQLiteDatabase db) {
        for (TableInfo table : tables.values()) {
            final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS [" + table.name + "] (");
            for (Map.Entry<String, Column> column : table.columns.entrySet()) {
                final ColumnType type = column.getValue().type();
                sql.append('[').append(column.getKey()).append("] ")
                        .append(type == ColumnType.integer ? "INTEGER" : type == ColumnType.blob ? "BLOB" : "TEXT")
                        .append(column.getValue().nullable() ? "" : " NOT NULL").append(", ");
            }
            sql.append("UNIQUE (");
            for (int i = 0; i < table.primaryKeys.length; i++) {
                sql.append(i == 0 ? "[" : ", [").append(table.primaryKeys[i]).append(']');
            }
            db.execSQL(sql.append("))").toString());
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DIRTY + " (seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tbl TEXT NOT NULL, row_id INTEGER NOT NULL, UNIQUE (tbl, row_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ANCHOR + " (scope TEXT PRIMARY KEY, anchor TEXT)");
    }

    private TableInfo tableOf(Uri uri) {
        final List<String> path = uri.getPathSegments();
        final TableInfo table = path.size() == 1 ? tables.get(path.get(0)) : null;
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    private static void markChanged(SQLiteDatabase db, String table, long rowId) {
        final ContentValues dirty = new ContentValues();
        dirty.put("tbl", table);
        dirty.put("row_id", rowId);
        db.insertOrThrow(DIRTY, null, dirty);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + authority), null);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + tableOf(uri).name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = helper.getReadableDatabase().query(tableOf(uri).name, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = tableOf(uri).name;
        final SQLiteDatabase db = helper.getWritableDatabase();
        long rowId;
        db.beginTransaction();
        try {
            rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId != -1) {
                markChanged(db, table, rowId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (rowId == -1) {
            return null;
        }
        notifyChange();
        return Uri.withAppendedPath(uri, Long.toString(rowId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 3 && SYNC.equals(uri.getPathSegments().get(0))) {
            return sync(uri.getPathSegments().get(1), uri.getPathSegments().get(2), selection);
        }
        final String table = tableOf(uri).name;
        final SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            final List<Long> rowIds = new ArrayList<Long>();
            final Cursor rows = db.query(table, new String[] { "rowid" }, selection, selectionArgs, null, null, null);
            try {
                while (rows.moveToNext()) {
                    rowIds.add(rows.getLong(0));
                }
            } finally {
                rows.close();
            }
            count = db.update(table, values, selection, selectionArgs);
            for (Long rowId : rowIds) {
                markChanged(db, table, rowId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            if (uri.getPathSegments().size() == 1 && CLEAR.equals(uri.getPathSegments().get(0))) {
                for (String table : tables.keySet()) {
                    count += db.delete(table, null, null);
                }
                db.delete(DIRTY, null, null);
                db.delete(ANCHOR, null, null);
            } else {
                final String table = tableOf(uri).name;
                final String where = selection == null ? "" : " WHERE " + selection;
                db.execSQL("DELETE FROM " + DIRTY + " WHERE tbl = ? AND row_id IN (SELECT rowid FROM [" + table
                        + "]" + where + ")", concat(new Object[] { table }, selectionArgs));
                count = db.delete(table, selection, selectionArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
        return count;
    }

    private static Object[] concat(Object[] first, String[] rest) {
        final List<Object> all = new ArrayList<Object>();
        for (Object value : first) {
            all.add(value);
        }
        if (rest != null) {
            for (String value : rest) {
                all.add(value);
            }
        }
        return all.toArray();
    }

    /** Uploads the changed rows of scope and stores the rows of the reply; see the top of this file. */
    private synchronized int sync(String service, String scope, String parameters) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        try {
            final long lastChange = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(seq), 0) FROM " + DIRTY, null);
            final JSONObject changes = new JSONObject();
            for (TableInfo table : tables.values()) {
                if (!scope.equals(table.scope)) {
                    continue;
                }
                final JSONArray rows = new JSONArray();
                final Cursor cursor = db.rawQuery("SELECT t.* FROM [" + table.name + "] t JOIN " + DIRTY
                        + " d ON d.row_id = t.rowid WHERE d.tbl = ? AND d.seq <= ?",
                        new String[] { table.name, Long.toString(lastChange) });
                try {
                    while (cursor.moveToNext()) {
                        rows.put(rowToJson(cursor));
                    }
                } finally {
                    cursor.close();
                }
                if (rows.length() > 0) {
                    changes.put(table.name, rows);
                }
            }
            final JSONObject request = new JSONObject();
            request.put("anchor", anchorOf(db, scope));
            request.put("changes", changes);

            String query = parameters == null ? "" : parameters;
            if (query.length() > 0 && !query.startsWith("?")) {
                query = "?" + query;
            }
            final JSONObject reply = post(Setup.getServiceUrl() + service + "/" + scope + "/" + SYNC + query, request);
            if (reply == null) {
                return 0;
            }
            final JSONObject replyTables = reply.getJSONObject("tables");
            db.beginTransaction();
            try {
                final Iterator<String> names = replyTables.keys();
                while (names.hasNext()) {
                    final String name = names.next();
                    final TableInfo table = tables.get(name);
                    if (table == null || !scope.equals(table.scope)) {
                        continue;
                    }
                    final JSONArray rows = replyTables.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        db.insertWithOnConflict(name, null, jsonToRow(table, rows.getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                db.delete(DIRTY, "seq <= ?", new String[] { Long.toString(lastChange) });
                final ContentValues anchor = new ContentValues();
                anchor.put("scope", scope);
                anchor.put("anchor", reply.isNull("anchor") ? null : reply.getString("anchor"));
                db.insertWithOnConflict(ANCHOR, null, anchor, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyChange();
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "sync failed", e);
            return 0;
        }
    }

    private static Object anchorOf(SQLiteDatabase db, String scope) {
        final Cursor cursor = db.rawQuery("SELECT anchor FROM " + ANCHOR + " WHERE scope = ?", new String[] { scope });
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : JSONObject.NULL;
        } finally {
            cursor.close();
        }
    }

    private static JSONObject rowToJson(Cursor cursor) throws Exception {
        final JSONObject row = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            final Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    value = JSONObject.NULL;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
                    break;
                default:
                    value = cursor.getString(i);
            }
            row.put(cursor.getColumnName(i), value);
        }
        return row;
    }

    private static ContentValues jsonToRow(TableInfo table, JSONObject row) throws Exception {
        final ContentValues values = new ContentValues();
        for (Map.Entry<String, Column> column : table.columns.entrySet()) {
            final String name = column.getKey();
            final Object value = row.has(name) ? row.get(name) : JSONObject.NULL;
            if (value == JSONObject.NULL) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).doubleValue());
            } else if (column.getValue().type() == ColumnType.blob) {
                values.put(name, Base64.decode(value.toString(), Base64.DEFAULT));
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /** POSTs body as JSON; returns the JSON reply of an HTTP 200, else null. */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            final OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "sync answered HTTP " + connection.getResponseCode());
                return null;
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
