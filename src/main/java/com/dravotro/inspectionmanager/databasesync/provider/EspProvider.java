/*
 * Content provider built on the framework's BaseContentProvider; its query override forwards every
 * argument unchanged to the base implementation, adding nothing.
 */
package com.dravotro.inspectionmanager.databasesync.provider;

import android.database.Cursor;
import android.net.Uri;

import pl.selvin.android.syncframework.content.BaseContentProvider;

public class EspProvider extends BaseContentProvider{


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri,projection,selection,selectionArgs,sortOrder);

    }
}
