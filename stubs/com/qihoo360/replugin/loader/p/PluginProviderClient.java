/*
 * Stand-in for RePlugin's PluginProviderClient: inserts and opens streams through the context's content resolver.
 */
package com.qihoo360.replugin.loader.p;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * URIs reach the resolver unchanged, whereas RePlugin's client first maps plug-in provider URIs to
 * host ones.
 */
public class PluginProviderClient {
    public static InputStream openInputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    public static OutputStream openOutputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(uri);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }
}
