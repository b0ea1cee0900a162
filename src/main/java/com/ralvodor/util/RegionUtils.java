/*
 * Reads province, city and county rows from the bundled SQLite file at dbs/diqu.db, and also
 * checks or opens the device's location settings. Each query method first calls openDatabase,
 * which puts the helper and database handle into static fields shared by all callers. Each then
 * ends with closeCursor, which closes cursor, database and helper and clears those fields, so
 * every query opens the file again. getCities chains into getProvinces after closing its own
 * cursor, then adds one entry per direct-controlled municipality and sorts the list.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.SparseArray;

import com.ralvodor.bean.Province;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 地区选择工具
 */
public class RegionUtils {

	/**
	 * Set by openDatabase and cleared by closeCursor; while it is null the query methods skip the
	 * query and return empty results.
	 */
	private static SQLiteDatabase database;
	private static AddressUtil dbHelper;
	private static String dbPath="dbs/diqu.db";
	
    /**
     * 获取所有的省份
     */
    public static SparseArray<String> getProvinces(Context context) {
    	openDatabase(context);
        SparseArray<String> provinces = new SparseArray<String>();
        Cursor cursor = null;
        if (null != database) {

        	// Reads every province row without a filter. Because SparseArray keeps its keys
        	// sorted, the result is ordered by id, and a repeated id keeps the last name read.
        	cursor = database.query("province", new String[] { "id", "name" }, null, null, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// The Province object only carries the row values; just its id and name reach
					// the returned map.
					Province province = new Province();
					province.id=cursor.getInt(cursor.getColumnIndex("id"));
					province.name=cursor.getString(cursor.getColumnIndex("name"));
					
					provinces.put(province.id, province.name);
				}
			}
		}
		closeCursor(cursor);
        return provinces;
    }

    public static ArrayList<Province.City> getCities(Context context){
    	openDatabase(context);
		ArrayList<Province.City> cities = new ArrayList<Province.City>();
		Cursor cursor = null;
		if (null != database) {
			cursor = database.query("city", new String[] { "id", "name","pid" }, null, null, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Province.City city= new Province.City();
					city.id=cursor.getInt(cursor.getColumnIndex("id"));
					city.pid=cursor.getInt(cursor.getColumnIndex("pid"));
					city.setName(cursor.getString(cursor.getColumnIndex("name")));
					cities.add(city);
				}

			}
		}
		// The cursor must be closed here, before getProvinces runs, because closeCursor clears the
		// shared fields and getProvinces opens its own handle.
		closeCursor(cursor);
		// add municipalities
		SparseArray<String> provinces = getProvinces(context);
		for (int i = 0, len = provinces.size(); i < len; i++) {
			int key = provinces.keyAt(i);
			String name = provinces.get(key);
			// Beijing, Tianjin, Shanghai and Chongqing are rows of the province table; each one
			// gets a synthetic city entry so it can also be picked as a city.
			if ("北京".equals(name) || "天津".equals(name) || "上海".equals(name) || "重庆".equals(name)) {
				Province.City city = new Province.City();
				// An id of -1 marks an entry that was not read from the city table. pid points
				// back to the province key, so a province with key 1 gives a city with pid 1.
				city.id = -1;
				city.name = name;
				city.pid = key;
				city.setName(city.name);
				cities.add(city);
			}
		}
		// Ordering comes from Province.City's own compareTo, so the synthetic municipality entries
		// are mixed in with the table rows.
		Collections.sort(cities);
		return cities;
	}

	/**
     * 通过上级id获取子级id
     * @param pid 上级id
     * @return 返回上及下级地区的id和name
     */
    public static SparseArray<String> getCitiesByProvince(Context context, int pid) {
    	openDatabase(context);
		// The id is bound as a selection argument rather than built into the SQL text.
		String pidText=String.valueOf(pid);
    	SparseArray<String> cities = new SparseArray<String>();
        if (null != database) {
            Cursor cursor = database.query("city", new String[] { "id", "name","pid" }, "pid=?",
                    new String[] { pidText }, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Province.City city = new Province.City();
                    city.id = cursor.getInt(cursor.getColumnIndex("id"));
                    city.name = cursor.getString(cursor.getColumnIndex("name"));
                    city.pid = cursor.getInt(cursor.getColumnIndex("pid"));
                    cities.put(city.id, city.name);
                }
            }
            // If openDatabase gave no database, this is never reached, nothing is closed and an
            // empty array is returned.
            closeCursor(cursor);
        }
        return cities;
    }
    
	/**
	 * 通过上级id获取子级id
     * @param cid city id
     * @return 返回上及下级地区的id和name
     */
	public static SparseArray<String> getCountriesByCity(Context context, int cid) {
		openDatabase(context);
		String pidText=String.valueOf(cid);
		SparseArray<String> countries = new SparseArray<String>();
        if (null != database) {
            // Selects the rows of the country table whose cid column equals the given city id; an
            // unknown id yields an empty array.
            Cursor cursor = database.query("country", new String[] { "id", "name","cid" }, "cid=?",
                    new String[] { pidText }, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Province.Country country = new Province.Country();
					country.id = cursor.getInt(cursor.getColumnIndex("id"));
					country.name = cursor.getString(cursor.getColumnIndex("name"));
					country.cid = cursor.getInt(cursor.getColumnIndex("cid"));

					countries.put(country.id, country.name);
				}
			}
			closeCursor(cursor);
		}
		return countries;
	}

	private static void openDatabase(Context context){
		// The application context is handed on instead of the caller's context, and initialisation
		// runs again on every query.
		AddressUtil.init(context.getApplicationContext());
		dbHelper= AddressUtil.getInstance();
		database = dbHelper.openDatabase(dbPath);
	}
	
	private static void closeCursor(Cursor cursor){
		// Closes only when all three are set; a null cursor, as when the query was skipped, leaves
		// the handles as they are.
		if(cursor!=null&&database!=null&&dbHelper!=null){
			cursor.close();
			database.close();
			dbHelper.closeDatabase(dbPath);
			// Clearing the fields makes the next query go through openDatabase again instead of
			// reusing a closed handle.
			database=null;
			dbHelper=null;
		}
	}

    /**
     * 定位服务是否开启
     */
    public static final boolean isLocationEnabled(Context context) {
        // Starts false, so a missing service or any exception thrown by the checks reports
        // location as off.
        boolean locationMode = false;
        try {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either the GPS or the network provider being on counts as enabled.
            locationMode = gpsEnabled || networkEnabled;
        } catch (Exception e) {
            AppLogger.logError("", e);
        }
        return locationMode;
    }

    /**
     * 打开定位服务
     */
    public static final void openLocationSettings(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 跳转到系统设置界面
            intent.setAction(Settings.ACTION_SETTINGS);
            // When no location settings screen exists, this falls back to the main settings screen
            // with the same intent and flags; a second failure is only printed.
            try {
                mContext.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    
    public static final void openLocationSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A positive requestCode means the caller wants a result, so the new-task flag is added
        // only otherwise; Android cancels the result at once for an activity launched into a new
        // task.
        if (requestCode <= 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
	        if (requestCode > 0) {
	        	activity.startActivityForResult(intent, requestCode);
	        } else {
	        	activity.startActivity(intent);
	        }
        } catch (ActivityNotFoundException e) {
            // 跳转到系统设置界面
            intent.setAction(Settings.ACTION_SETTINGS);
            // Same fallback to the main settings screen, keeping the result or plain launch chosen
            // by requestCode.
            try {
    	        if (requestCode > 0) {
    	        	activity.startActivityForResult(intent, requestCode);
    	        } else {
    	        	activity.startActivity(intent);
    	        }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
