/*
 * Maps one cursor row to a T, and a T back to column values.
 */
package com.ralsadex.xiaohuaidan.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	public abstract T build(Cursor cursor);

	public abstract ContentValues deconstruct(T item);
}
