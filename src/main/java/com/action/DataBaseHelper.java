package com.action;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds the timetable database, updated.db, from the plain data in assets/updated on the first
 * start: one file a table, its first line the columns, then one record a line.
 */
public class DataBaseHelper {
	static final String DB_PATH = "/data/data/com.action/databases/";
	private static final String DB_NAME = "updated.db";
	private final Context myContext;

	public DataBaseHelper(Context context) {
		myContext = context;
	}

	public void createDataBase() throws IOException {
		buildDataBase(myContext, DB_NAME, "updated");
	}

	/** Throws SQLException if the built database can't be opened; callers open their own handles. */
	public void openDataBase() throws SQLException {
		SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY).close();
	}

	/** Builds DB_PATH + name from the asset folder's files, unless it is there already. */
	static void buildDataBase(Context context, String name, String assetFolder) throws IOException {
		File target = new File(DB_PATH + name);
		if (target.exists()) {
			return;
		}
		target.getParentFile().mkdirs();
		File building = new File(DB_PATH + name + ".new");
		building.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(building, null);
		db.beginTransaction();
		try {
			for (String file : context.getAssets().list(assetFolder)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFolder + "/" + file), "UTF-8"));
				String table = file.replace(".csv", "");
				String columns = reader.readLine();
				db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
				String[] names = columns.split(",");
				StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (?");
				for (int i = 1; i < names.length; i++) {
					insert.append(",?");
				}
				SQLiteStatement statement = db.compileStatement(insert.append(")").toString());
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					statement.clearBindings();
					statement.bindAllArgsAsStrings(line.split(",", -1));
					statement.executeInsert();
				}
				reader.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		new File(building.getPath() + "-journal").delete();
		if (!building.renameTo(target)) {
			throw new IOException("Could not move " + building + " to " + target);
		}
	}
}
