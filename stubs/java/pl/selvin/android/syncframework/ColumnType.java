// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: the
// column types a table declaration may use. integer and blob keep their SQLite affinity; guid,
// varchar and datetime are stored as TEXT.
package pl.selvin.android.syncframework;

public enum ColumnType {
    integer, varchar, guid, datetime, blob
}
