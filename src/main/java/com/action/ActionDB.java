package com.action;

import android.content.Context;

import java.io.IOException;

/**
 * Builds the suburbs database, books, from the plain data in assets/books on the first start.
 */
public class ActionDB {
	private final Context context;

	public ActionDB(Context context) {
		this.context = context;
	}

	public void createDB() throws IOException {
		DataBaseHelper.buildDataBase(context, "books", "books");
	}
}
