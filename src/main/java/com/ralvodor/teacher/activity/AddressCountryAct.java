/*
 * Lists the districts of one city read from a bundled SQLite database, as a non-refreshing list.
 * The city id comes from the "cid" intent extra. The database at dbPath is opened through the
 * AddressUtil singleton, and every row of the country table with that cid becomes a
 * Province.Country. The rows are then shown through AddressAdapter. An empty city id sets no
 * adapter; a database that fails to open leaves an empty list.
 */
package com.ralvodor.teacher.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Province;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.AddressAdapter;
import com.ralvodor.util.AddressUtil;

import java.util.ArrayList;

public class AddressCountryAct extends FrameBaseActivity {

    private RefreshListView listView;

    //***navbar
    private View backButton;
    private TextView titleView;

    private AddressAdapter countryAdapter;

    private SQLiteDatabase database;
    private AddressUtil dbManager;
    /**
     * Path passed to AddressUtil.openDatabase to open the region database.
     */
    private String dbPath = "dbs/diqu.db";

    private ArrayList<Province.Country> countries = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_address);
    }


    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        titleView.setText(getString(R.string.address_title));
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        listView = (RefreshListView) findViewById(R.id.lv_address);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        String cityId = getIntent().getStringExtra("cid");
        // Without a city id nothing is queried and no adapter is attached.
        if (!TextUtils.isEmpty(cityId)) {
            dbManager = AddressUtil.getInstance();
            database = dbManager.openDatabase(dbPath);
            if (database != null) {
                // The list is cleared before filling so rows are not duplicated if this runs
                // again.
                countries.clear();
                // The city id is bound as a selection argument rather than joined into the SQL
                // text.
                Cursor cursor = database.query("country", new String[]{"id", "name", "cid"}, "cid=?",
                        new String[]{cityId}, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Province.Country country = new Province.Country();
                        // Columns are looked up by name, so the order of the requested columns
                        // does not matter here.
                        country.id = cursor.getInt(cursor.getColumnIndex("id"));
                        country.name = cursor.getString(cursor.getColumnIndex("name"));
                        country.cid = cursor.getInt(cursor.getColumnIndex("cid"));
                        countries.add(country);
                    }
                }
                cursor.close();
            }
            // The adapter is attached even when the database did not open, which shows an empty
            // list.
            countryAdapter = new AddressAdapter(countries, this);
            listView.setAdapter(countryAdapter);
        }

    }

    @Override
    public void refresh(Object... params) {

    }

}
