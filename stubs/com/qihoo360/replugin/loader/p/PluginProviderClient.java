/*
 * Stand-in for RePlugin's PluginProviderClient: inserts through the context's content resolver.
 */
package com.qihoo360.replugin.loader.p;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class PluginProviderClient {
    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }
}
