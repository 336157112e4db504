package com.jw.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jw.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The area table (provinces have pid 0, cities carry their province's id as pid), filled once
 * from R.string.citys and read by the area pickers.
 */
public class GetCity extends SQLiteOpenHelper {
	private static final String DB_NAME = "city.db";
	private static final int DB_VERSION = 1;

	public GetCity(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS area (id INTEGER PRIMARY KEY, pid INTEGER, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies the values at once: the caller reuses the same City object for every row. A second
	 * import of the same id replaces the row.
	 */
	public void add(City city) {
		ContentValues cv = new ContentValues();
		cv.put("id", city.getId());
		cv.put("pid", city.getPid());
		cv.put("name", city.getName());
		getWritableDatabase().insertWithOnConflict("area", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<City> queryCitysByPid(int pid) {
		List<City> list = new ArrayList<City>();
		Cursor c = getWritableDatabase().rawQuery("SELECT id, pid, name FROM area WHERE pid = ? ORDER BY id",
				new String[] { String.valueOf(pid) });
		try {
			while (c.moveToNext()) {
				list.add(readCity(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Never null: an unknown id gives an empty City whose name is "", since the caller reads
	 * getName() without a check.
	 */
	public City queryCityById(int id) {
		City city = null;
		Cursor c = getWritableDatabase().rawQuery("SELECT id, pid, name FROM area WHERE id = ?",
				new String[] { String.valueOf(id) });
		try {
			if (c.moveToFirst()) {
				city = readCity(c);
			}
		} finally {
			c.close();
		}
		if (city == null) {
			city = new City();
			city.setName("");
		}
		return city;
	}

	private City readCity(Cursor c) {
		City city = new City();
		city.setId(c.getInt(0));
		city.setPid(c.getInt(1));
		city.setName(c.getString(2));
		return city;
	}

	public void closeDB() {
		close();
	}
}
