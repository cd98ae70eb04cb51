/*
 * Serves as the device's picture store: a content provider over a list of files kept in a DCIM
 * folder under the cache directory. A picture's id is its 1-based place in that list, so add and
 * insert return the new list size as the id, and openFile and query turn an id back into a file
 * with id - 1. onCreate has to run before add or insert, because both put files in the folder it
 * sets.
 */
package com.ralsadex.xiaohuaidan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's picture store, as the phone provides it: pictures kept as files, newest first. */
public class DeviceMediaStore extends ContentProvider {
	private final List<File> pictures = new ArrayList<File>();
	private File dir;

	@Override
	public boolean onCreate() {
		dir = new File(getContext().getCacheDir(), "DCIM");
		dir.mkdirs();
		return true;
	}

	/** A picture the owner took earlier, already in the album. */
	public Uri add(File picture) {
		// Moves the given file into the album, named by the current list size; for example, the
		// third picture becomes album2.png and gets id 3.
		File copy = new File(dir, "album" + pictures.size() + ".png");
		picture.renameTo(copy);
		pictures.add(copy);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only records a file name here; nothing is written to it, so the file exists only once a
		// caller opens this id for writing.
		pictures.add(new File(dir, "inserted" + pictures.size() + ".jpg"));
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// A last path segment made only of digits marks a one-picture URI. For example,
		// .../media/2 yields just the row for id 2, while .../media lists ids 3, 2, 1 when three
		// pictures are held, newest first.
		boolean one = uri.getLastPathSegment().matches("\\d+");
		for (int id = pictures.size(); id >= 1; id--) {
			if (!one || id == ContentUris.parseId(uri)) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The DATA column gets the file's absolute path, and every other requested
					// column gets the id.
					row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? pictures.get(id - 1).getAbsolutePath() : id;
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}
}
