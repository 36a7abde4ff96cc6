package com.garbetra.cgm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens a prebuilt SQLite file copied from the assets folder on first use. onCreate and onUpgrade
 * are empty, so every table comes only from that file.
 */
public class CGMDataDB extends SQLiteOpenHelper {
	private static String DB_PATH = "";
	private static String DB_NAME = "cgm.sqlite";
	private SQLiteDatabase m_dataBase;
	public Context m_context;
	public static String CATEGORY = "category";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public CGMDataDB(Context context) {

		super(context, DB_NAME, null, 1);
		this.m_context = context;
		// DB_PATH must be set before createDataBase, because checkDataBase and copyDataBase both
		// build the file path from it.
		DB_PATH = m_context.getDatabasePath(DB_NAME).getParent() + "/";
		try {
			createDataBase();
			m_dataBase = getWritableDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			// getReadableDatabase above leaves an empty database file at DB_PATH + DB_NAME, which
			// copyDataBase then overwrites byte for byte.
			try {
				copyDataBase();

			} catch (IOException e) {
				// A copy failure becomes an Error, which the constructor's IOException catch does
				// not catch.
				throw new Error("Error copying database");

			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<CGMData> getList(String categoryKey, int start, int number) {

		ArrayList<CGMData> dataList = new ArrayList<CGMData>();
		if (isAvailable(categoryKey)) {

			System.out.println(categoryKey + " : " + start + "::" + number);

			// The rank range is half-open: start 20 and number 10 read ranks 20 to 29. "desc" is
			// quoted because it is an SQL keyword.
			String sql = "select id, title, detailurl, price, category, imageurl, rating, \"desc\" from cgmdata where categorykey=? and rank>=? and rank<? order by rank";
			Cursor c = m_dataBase.rawQuery(
					sql,
					new String[] { categoryKey, Integer.toString(start),
							Integer.toString(start + number) });
			c.moveToFirst();
			System.out.println("db count = " + c.getCount());
			for (int i = 0; i < c.getCount(); i++) {
				CGMData data = new CGMData();
				data.id = c.getString(0);
				data.title = c.getString(1);
				data.detailUrl = c.getString(2);
				data.price = c.getFloat(3);
				data.category = c.getString(4);

				data.imageURL = c.getString(5);
				data.rating = c.getFloat(6);
				data.desc = c.getString(7);
				c.moveToNext();
				dataList.add(data);
			}
			c.close();
		}
		return dataList;
	}

	public ArrayList<CategoryData> getCategory() {
		ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();
		if (isAvailable(CATEGORY)) {
			String sql = "select id,targeturl,title from category ";
			Cursor c = m_dataBase.rawQuery(sql, new String[] {});
			System.out.println("catetory db count = " + c.getCount());
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				CategoryData category = new CategoryData();
				category.id = c.getString(0);
				category.targetURL = c.getString(1);
				category.title = c.getString(2);
				c.moveToNext();
				categoryList.add(category);
			}
			c.close();
		}
		return categoryList;
	}

	/**
	 * A cache older than 24 hours (86,400,000 ms) is deleted and reported unavailable. A key with
	 * no cgmdatainfo row reads as 0, so it always counts as stale.
	 */
	private boolean isAvailable(String category) {
		boolean result = true;
		long saveDate = getDataInfo(category);
		if (System.currentTimeMillis() - saveDate > (1000 * 60 * 60 * 24)) {
			deleteCGMData(category);
			result = false;
		}
		return result;
	}

	/**
	 * Returns cgmdate from the last matching row, or 0 when no row matches.
	 */
	private long getDataInfo(String category) {
		long ret = 0;
		String sql = "select cgmdate from cgmdatainfo where category=?";
		Cursor c = m_dataBase.rawQuery(sql, new String[] { category });
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			ret = c.getLong(0);
			c.moveToNext();
		}
		c.close();
		return ret;

	}

	/**
	 * Update first, and insert a new row only when no row matched, so each category keeps a single
	 * timestamp row.
	 */
	public void updateDataInfo(String category) {
		long value = System.currentTimeMillis();
		ContentValues v = new ContentValues();
		v.put("cgmdate", value);
		String[] args = { category };
		int ret = m_dataBase.update("cgmdatainfo", v, "category=?", args);
		if (ret == 0) {
			v.put("category", category);
			m_dataBase.insert("cgmdatainfo", null, v);
		}
	}

	/**
	 * An empty list leaves the stored rows in place, so an empty fetch does not wipe the cache.
	 */
	public void insertCGMData(ArrayList<CGMData> dataList, String category) {
		if (dataList.size() > 0) {
			deleteCGMData(category);
		}
		for (CGMData data : dataList) {
			insertCGMData(data, category);
		}
	}

	public int insertCGMData(CGMData data, String category) {
		ContentValues v = new ContentValues();
		v.put("id", data.id);
		v.put("title", data.title);
		v.put("detailurl", data.detailUrl);
		v.put("price", data.price);
		v.put("category", data.category);
		v.put("categorykey", category);
		v.put("imageurl", data.imageURL);
		v.put("rating", data.rating);
		v.put("rank", data.rank);
		v.put("desc", data.desc);
		long result = m_dataBase.insert("cgmdata", null, v);
		// insert returns -1 on failure, and the cast keeps it as -1.
		return (int) result;
	}

	public void insertCategoryData(ArrayList<CategoryData> dataList) {

		if (dataList.size() > 0) {
			deleteCategory();
		}
		for (CategoryData data : dataList) {
			ContentValues v = new ContentValues();
			v.put("id", data.id);
			v.put("targeturl", data.targetURL);
			v.put("title", data.title);
			m_dataBase.insert("category", null, v);
		}

	}

	public void deleteCGMData(String category) {
		// The key "category" stands for the category table itself, so it clears every category
		// rather than cgmdata rows.
		if (category.equals(CATEGORY)) {
			deleteCategory();
		} else {
			String[] args = { category };
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>:" + args[0]);
			m_dataBase.delete("cgmdata", "categorykey=?", args);
		}

	}

	public void deleteCategory() {
		m_dataBase.delete("category", null, null);
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// Only checks that some file opens read-only; its tables are not inspected.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = m_context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Replaces m_dataBase with a read-only handle, so later update, insert and delete calls
	 * through it cannot write.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		m_dataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// m_dataBase stays null if the constructor's createDataBase threw.
		if (m_dataBase != null)
			m_dataBase.close();

		super.close();

	}

}
