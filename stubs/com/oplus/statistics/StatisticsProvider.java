package com.oplus.statistics;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the device's statistics provider (content://com.oplus.statistics.provider), which
 * belongs to another app. It keeps every inserted row, by path ("track_event", "support"), and
 * query gives a path's rows back with one column per key it was given.
 */
public class StatisticsProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
        list.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, list.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<ContentValues> list = rows.getOrDefault(uri.getPath(), new ArrayList<>());
        TreeSet<String> keys = new TreeSet<>();
        for (ContentValues values : list) {
            keys.addAll(values.keySet());
        }
        String[] columns = projection != null ? projection : keys.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues values : list) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = values.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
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
