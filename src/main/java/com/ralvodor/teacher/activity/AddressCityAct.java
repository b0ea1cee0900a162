/*
 * Lists the cities of one province as a non-refreshing list. The province id and name come from
 * the launching intent. The name labels the back button, and the id is used to look up a
 * SparseArray of city names through RegionUtils. Each entry becomes a Province.City for
 * AddressAdapter. With no province id, no adapter is set and the list stays empty.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.Province;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.AddressAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.RegionUtils;
import com.ralvodor.util.StringUtils;

import java.util.ArrayList;

public class AddressCityAct extends FrameBaseActivity {


    private RefreshListView listView;

    //***navbar
    private View backButton;
    private TextView titleView;

    private AddressAdapter cityAdapter;

    private ArrayList<Province.City> cities = new ArrayList<>();
    /**
     * Parsed from the "pid" extra and copied into each City so entries carry their parent
     * province.
     */
    private int provinceId;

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
        Intent intent = getIntent();
        final String pid_temp = intent.getStringExtra("pid");
        String pname = intent.getStringExtra("pname");
        AppLogger.logError("AddressCItyAct,pid_temp = " + pid_temp + " pname == " + pname);
        // An empty or missing province name falls back to the generic back label.
        UiUtils.setBackText(this, TextUtils.isEmpty(pname) ? getString(R.string.back) : pname);
        if (!TextUtils.isEmpty(pid_temp)) {
            provinceId = StringUtils.parseInt(pid_temp);
            SparseArray<String> citiesArray = RegionUtils.getCitiesByProvince(this, provinceId);
            int size = citiesArray.size();
            // SparseArray keys are visited in ascending order, so cities appear sorted by id.
            for (int i = 0; i < size; i++) {
                int key = citiesArray.keyAt(i);
                String value = citiesArray.get(key);
                Province.City city = new Province.City();
                // The SparseArray key becomes the city id and its value the displayed name.
                city.id = key;
                city.name = value;
                city.pid = provinceId;
                cities.add(city);
            }
            cityAdapter = new AddressAdapter(cities, this);
            listView.setAdapter(cityAdapter);

        }


    }

    @Override
    public void refresh(Object... params) {

    }

}
