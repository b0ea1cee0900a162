/*
 * Shows six identity rows and lets the user mark exactly one, keeping the chosen row's text in
 * identity and a numeric code in mID. processBiz preselects a row when the launching Intent's
 * identity extra equals one of the fixed labels. Each tap clears every check icon and then shows
 * the tapped row's icon. Leaving through the back key or the title bar's left button stores the
 * choice under result code 999, with extras title (the code) and identity (the text), then
 * finishes.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class MyIdentityAct extends FrameBaseActivity {

    private TextView mTitleTextV;
    private View mLeftBtn;
    private RelativeLayout mfatherLayout;
    private RelativeLayout mMotherLayout;
    private RelativeLayout mGrandfatherLayout;
    private RelativeLayout mGrandmotherLayout;
    private RelativeLayout mMaternalGrandmotherLayout;
    private RelativeLayout mMaternalGrandfatherLayout;
    private TextView mfatherText_TV;
    private TextView mMotherText_TV;
    private TextView mGrandmotherText_TV;
    private TextView mGrandfatherText_TV;
    private TextView mMaternalGrandmotherText_TV;
    private TextView mMaternalGrandfatherText_TV;
    /**
     * mRel1 to mRel6 hold the check icons. onClick and processBiz pair them with the mother,
     * father, grandfather, grandmother, maternal grandmother and maternal grandfather rows, in
     * that order.
     */
    private RelativeLayout mRel1;
    private RelativeLayout mRel2;
    private RelativeLayout mRel3;
    private RelativeLayout mRel4;
    private RelativeLayout mRel5;
    private RelativeLayout mRel6;
    /**
     * identity holds the selected row's trimmed text or the incoming extra. mID holds the code
     * returned as title and stays null until a row is tapped or a label matches.
     */
    private String identity;
    private String mID;

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        // Resetting first keeps at most one check icon visible. It also runs for the left button
        // and for unknown ids, but that does not change the saved identity or mID.
        resetIdentityBackgroud();
        switch (v.getId()) {
            case R.id.rel_identity_mother:
                mRel1.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                // The identity text is read from the row's TextView, so the returned string
                // follows the layout text rather than the fixed labels in processBiz.
                identity = mMotherText_TV.getText().toString().trim();
                mID = "1";
                break;
            case R.id.rel_identity_father:
                mRel2.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = mfatherText_TV.getText().toString().trim();
                mID = "2";
                break;
            case R.id.rel_identity_grandfather:
                mRel3.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = mGrandfatherText_TV.getText().toString().trim();
                mID = "3";
                break;
            case R.id.rel_identity_grandmother:
                mRel4.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = mGrandmotherText_TV.getText().toString().trim();
                mID = "4";
                break;
            case R.id.rel_identity_maternal_grandmother:
                mRel5.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = mMaternalGrandmotherText_TV.getText().toString().trim();
                // The codes are not in row order: mRel5 gives "6" and mRel6 gives "5", the same
                // pairing processBiz uses when matching labels.
                mID = "6";
                break;
            case R.id.rel_identity_maternal_grandfather:
                mRel6.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = mMaternalGrandfatherText_TV.getText().toString().trim();
                mID = "5";
                break;

            // The left button returns the same result as the back key before closing.
            case R.id.navi_bar_leftbtn:
                saveResult();
                this.finish();
                break;

            default:
                break;
        }
    }

    private void saveResult() {
        // A null identity becomes "", but mID stays null when nothing was tapped. An incoming
        // identity sets mID only when it matches one of the fixed labels.
        if (identity == null) {
            identity = "";
        }

        Intent mIntent = new Intent();
        mIntent.putExtra("title", mID);
        mIntent.putExtra("identity", identity);
        // Callers must check result code 999 rather than RESULT_OK, and they read the code under
        // the "title" key.
        setResult(999, mIntent);
    }

    @Override
    public void onBackPressed() {
        saveResult();
        this.finish();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_identity);
    }

    @Override
    protected void findViewById() {
        mTitleTextV = (TextView) findViewById(R.id.title_bar_center_text);
        mTitleTextV.setText(getString(R.string.identity_title));
        mLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        mLeftBtn.setVisibility(View.VISIBLE);

        mfatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_father);
        mMotherLayout = (RelativeLayout) findViewById(R.id.rel_identity_mother);
        mGrandfatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_grandfather);
        mGrandmotherLayout = (RelativeLayout) findViewById(R.id.rel_identity_grandmother);
        mMaternalGrandmotherLayout = (RelativeLayout) findViewById(R.id.rel_identity_maternal_grandmother);
        mMaternalGrandfatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_maternal_grandfather);

        mfatherText_TV = (TextView) findViewById(R.id.text_identity_father);
        mMotherText_TV = (TextView) findViewById(R.id.text_identity_mother);
        mGrandmotherText_TV = (TextView) findViewById(R.id.text_identity_grandmother);
        mGrandfatherText_TV = (TextView) findViewById(R.id.text_identity_grandfather);
        mMaternalGrandmotherText_TV = (TextView) findViewById(R.id.text_identity_maternal_grandmother);
        mMaternalGrandfatherText_TV = (TextView) findViewById(R.id.text_identity_maternal_grandfather);

        mRel1 = (RelativeLayout) findViewById(R.id.rel_checkbox_1);
        mRel2 = (RelativeLayout) findViewById(R.id.rel_checkbox_2);
        mRel3 = (RelativeLayout) findViewById(R.id.rel_checkbox_3);
        mRel4 = (RelativeLayout) findViewById(R.id.rel_checkbox_4);
        mRel5 = (RelativeLayout) findViewById(R.id.rel_checkbox_5);
        mRel6 = (RelativeLayout) findViewById(R.id.rel_checkbox_6);

        // Each checkbox's background view is hidden once here, so only the check icons toggle
        // after this.
        mRel1.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        mRel2.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        mRel3.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        mRel4.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        mRel5.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        mRel6.findViewById(R.id.textCheckBg).setVisibility(View.GONE);

        resetIdentityBackgroud();

    }

    private void resetIdentityBackgroud() {
        mRel1.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        mRel2.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        mRel3.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        mRel4.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        mRel5.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        mRel6.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        mLeftBtn.setOnClickListener(this);
        mfatherLayout.setOnClickListener(this);
        mMotherLayout.setOnClickListener(this);
        mGrandfatherLayout.setOnClickListener(this);
        mGrandmotherLayout.setOnClickListener(this);
        mMaternalGrandmotherLayout.setOnClickListener(this);
        mMaternalGrandfatherLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Needs the check views bound by findViewById. An empty or null extra leaves every row
        // unchecked and mID null. A label matching none of the six is kept as identity and
        // returned unchanged with a null code.
        identity = getIntent().getStringExtra("identity");
        if (!TextUtils.isEmpty(identity)) {
            if (identity.equals("妈妈")) {
                mRel1.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "1";
            } else if (identity.equals("爸爸")) {
                mRel2.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "2";
            } else if (identity.equals("爷爷")) {
                mRel3.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "3";
            } else if (identity.equals("奶奶")) {
                mRel4.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "4";
            } else if (identity.equals("外婆")) {
                mRel5.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "6";
            } else if (identity.equals("外公")) {
                mRel6.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                mID = "5";
            }
        }

    }

}
