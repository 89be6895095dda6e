/*
 * Stand-in for the host's analytics content provider (authority net.qihoo.dc.analytics.<suffix>):
 * it keeps every row inserted and every call made, so a run can read them back.
 */
package net.qihoo.dc.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsProvider extends ContentProvider {
    public static final List<ContentValues> ROWS = new CopyOnWriteArrayList<>();
    public static final List<Bundle> CALLS = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("uri", uri.toString());
        ROWS.add(row);
        return uri;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle call = new Bundle(extras);
        call.putString("method", method);
        CALLS.add(call);
        return call;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
