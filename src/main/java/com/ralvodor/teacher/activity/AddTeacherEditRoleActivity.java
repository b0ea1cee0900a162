/*
 * Lets the user tick up to three roles from fixed check boxes plus up to four custom-role slots,
 * then returns them to the caller. The selected texts and their indexes in roleNames are kept in
 * two sets, which onCheckedChanged and fillCustomRole update together. A slot whose text is the
 * use_identity string acts as an add button: ticking it opens UserDefinedIdentityActivity. The
 * returned text fills that slot and reveals the next one. Confirm sends result 300 with the
 * comma-joined roles, role ids and the original position.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.AutoLinefeedView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddTeacherEditRoleActivity extends FrameBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox roleCheckBox1, roleCheckBox2, roleCheckBox3, roleCheckBox4, roleCheckBox5, roleCheckBox6, roleCheckBox7, roleCheckBox8,
            roleCheckBox9, roleCheckBox10, roleCheckBox11, roleCheckBox12, roleCheckBox13, roleCheckBox14;

    private Button confirmButton;
    private AutoLinefeedView roleContainer;
    private View navBarLeft;
    private TextView backText;
    private TextView titleView;
    private int position = -1;

    /**
     * Texts of boxes 1 to 9 and 11 to 14 in that order, captured in processBiz, so box1 maps to id
     * 0 and box11 to id 9.
     */
    private List<String> roleNames = new ArrayList<>(14);
    /**
     * Texts of the ticked roles; as a set, adding the same text twice keeps one entry.
     */
    private Set<String> selectedRoles = new HashSet<>();
    /**
     * Indexes from roleNames for the ticked roles, updated alongside selectedRoles.
     */
    private Set<Integer> selectedRoleIds = new HashSet<>();
    /**
     * The four custom slots in order; slot 3 only ever receives the use_identity label, since
     * fillCustomRole fills slots 0 to 2.
     */
    private ArrayList<CheckBox> customRoleBoxes = new ArrayList<>();

    private final int identityRequestCode = 1001;
    /**
     * Holds the most recent text returned by the custom-identity screen.
     */
    private String pendingIdentity;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_add_teacher_edit_role);
    }

    @Override
    protected void findViewById() {
        roleContainer = (AutoLinefeedView) findViewById(R.id.check_content);
        int space = DensityUtil.dip2px(this, 10.0F);
        roleContainer.setSpacing(space, space);
        confirmButton = (Button) findViewById(R.id.right_btn);
        navBarLeft = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.contact);
        navBarLeft.setVisibility(View.VISIBLE);
        titleView.setText(R.string.add_teacher_role);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.btn_ok);
        confirmButton.setOnClickListener(this);
        navBarLeft.setOnClickListener(this);
        roleCheckBox1 = (CheckBox) findViewById(R.id.check_box1);
        roleCheckBox2 = (CheckBox) findViewById(R.id.check_box2);
        roleCheckBox3 = (CheckBox) findViewById(R.id.check_box3);
        roleCheckBox4 = (CheckBox) findViewById(R.id.check_box4);
        roleCheckBox5 = (CheckBox) findViewById(R.id.check_box5);
        roleCheckBox6 = (CheckBox) findViewById(R.id.check_box6);
        roleCheckBox7 = (CheckBox) findViewById(R.id.check_box7);
        roleCheckBox8 = (CheckBox) findViewById(R.id.check_box8);
        roleCheckBox9 = (CheckBox) findViewById(R.id.check_box9);
        roleCheckBox10 = (CheckBox) findViewById(R.id.check_box10);
        roleCheckBox11 = (CheckBox) findViewById(R.id.check_box11);
        roleCheckBox12 = (CheckBox) findViewById(R.id.check_box12);
        roleCheckBox13 = (CheckBox) findViewById(R.id.check_box13);
        roleCheckBox14 = (CheckBox) findViewById(R.id.check_box14);
        // The order added here is the slot order used by onActivityResult and fillCustomRole.
        customRoleBoxes.add(roleCheckBox11);
        customRoleBoxes.add(roleCheckBox12);
        customRoleBoxes.add(roleCheckBox13);
        customRoleBoxes.add(roleCheckBox14);
    }

    @Override
    protected void setListener() {
        roleCheckBox1.setOnCheckedChangeListener(this);
        roleCheckBox2.setOnCheckedChangeListener(this);
        roleCheckBox3.setOnCheckedChangeListener(this);
        roleCheckBox4.setOnCheckedChangeListener(this);
        roleCheckBox5.setOnCheckedChangeListener(this);
        roleCheckBox6.setOnCheckedChangeListener(this);
        roleCheckBox7.setOnCheckedChangeListener(this);
        roleCheckBox8.setOnCheckedChangeListener(this);
        roleCheckBox9.setOnCheckedChangeListener(this);
        roleCheckBox10.setOnCheckedChangeListener(this);
        roleCheckBox11.setOnCheckedChangeListener(this);
        roleCheckBox12.setOnCheckedChangeListener(this);
        roleCheckBox13.setOnCheckedChangeListener(this);
        roleCheckBox14.setOnCheckedChangeListener(this);
    }

    @Override
    protected void processBiz() {
        position = getIntent().getIntExtra("position", -1);
        // Texts are read after the layout has set them, so roleNames reflects the labels shown at
        // start-up.
        roleNames.add(roleCheckBox1.getText().toString());
        roleNames.add(roleCheckBox2.getText().toString());
        roleNames.add(roleCheckBox3.getText().toString());
        roleNames.add(roleCheckBox4.getText().toString());
        roleNames.add(roleCheckBox5.getText().toString());
        roleNames.add(roleCheckBox6.getText().toString());
        roleNames.add(roleCheckBox7.getText().toString());
        roleNames.add(roleCheckBox8.getText().toString());
        roleNames.add(roleCheckBox9.getText().toString());
        roleNames.add(roleCheckBox11.getText().toString());
        roleNames.add(roleCheckBox12.getText().toString());
        roleNames.add(roleCheckBox13.getText().toString());
        roleNames.add(roleCheckBox14.getText().toString());
        //处理布局空白。确定换行的位置
        View hackView = new View(this);
        int hackWidth = DensityUtil.dip2px(this, 80.0F);
        // RelativeLayout.LayoutParams takes width then height, so this invisible view is 1 px wide
        // and 80 dp tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, hackWidth);
        hackView.setLayoutParams(layoutParams);
        hackView.setVisibility(View.INVISIBLE);
        roleContainer.addView(hackView);
    }

    @Override
    public void refresh(Object... params) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                // More than three is refused, one to three is returned, and none shows the
                // lest_identity prompt.
                if (selectedRoles.size() > 3) {
                    Toast.makeText(this, "最多只能选择3个身份!", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedRoles.size() > 0) {
                        Intent data = new Intent();
                        // HashSet order is not fixed, so the joined roles and ids come out in no
                        // set order.
                        data.putExtra("roles", joinSet(selectedRoles));
                        data.putExtra("roleIds", joinSet(selectedRoleIds));
                        data.putExtra("position", position);
                        // 300 is the result code the caller checks for the roles, roleIds and
                        // position extras.
                        setResult(300, data);
                        finish();
                    } else {
                        Toast.makeText(this, R.string.lest_identity, Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Once three roles are held, any further tick is undone at once, so the sets never
            // hold more than three entries through this path.
            if (selectedRoles.size() == 3 || selectedRoles.size() > 3) {
                buttonView.setChecked(false);
                Toast.makeText(this, R.string.max_identity_chose, Toast.LENGTH_SHORT).show();
            } else {
                // A box showing the use_identity label is an add button, not a role, so it is
                // never added to the sets.
                if (buttonView.getText().equals(getString(R.string.use_identity))) {
                    // If the last slot is the add button, all three earlier custom slots are
                    // filled, and no further custom role is offered.
                    if (customRoleBoxes.get(3).getText().equals(getString(R.string.use_identity))) {
                        Toast.makeText(this, R.string.max_identity, Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                    } else {
                        Intent intent = new Intent(this, UserDefinedIdentityActivity.class);
                        startActivityForResult(intent, identityRequestCode);
                        // The add button is unticked right away; that uncheck re-enters this
                        // method and its removal finds nothing to remove.
                        buttonView.setChecked(false);
                    }
                } else {
                    selectedRoles.add(buttonView.getText().toString());
                    int index = roleNames.indexOf(buttonView.getText().toString());
                    selectedRoleIds.add(index);
                }
            }
        } else {
            // Unticking removes by text and by the index found for that text, keeping the two sets
            // in step.
            selectedRoles.remove(buttonView.getText().toString());
            int index = roleNames.indexOf(buttonView.getText().toString());
            selectedRoleIds.remove(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data for the identity request is handled, whatever its result code.
        if (requestCode == identityRequestCode && data != null) {
            String identity = data.getStringExtra("identity");
            pendingIdentity = identity;
            // The first slot still showing the add label, checked in order 0, 1, 2, receives the
            // new identity, and only while fewer than three roles are held.
            if (customRoleBoxes.get(0).getText().equals(getString(R.string.use_identity)) && selectedRoles.size() < 3) {
                fillCustomRole(identity, 0);
            } else if (customRoleBoxes.get(1).getText().equals(getString(R.string.use_identity)) && selectedRoles.size() < 3) {
                fillCustomRole(identity, 1);
            } else if (customRoleBoxes.get(2).getText().equals(getString(R.string.use_identity)) && selectedRoles.size() < 3) {
                fillCustomRole(identity, 2);

            }

        }

    }


    /**
     * index is 0, 1 or 2 from onActivityResult, so index + 1 is always a valid slot.
     */
    private void fillCustomRole(String identity, int index) {
        CheckBox currentRole = customRoleBoxes.get(index);
        CheckBox nextRole = customRoleBoxes.get(index + 1);
        currentRole.setText(identity);
        // Ticking here fires onCheckedChanged, which adds the new text too; the set absorbs the
        // second add in the next lines.
        currentRole.setChecked(true);
        nextRole.setVisibility(View.VISIBLE);
        // The next slot becomes the new add button, so custom roles fill left to right.
        nextRole.setText(getString(R.string.use_identity));
        selectedRoles.add(currentRole.getText().toString());
        int i = roleNames.indexOf(currentRole.getText().toString());
        selectedRoleIds.add(i);
    }

    /**
     * Joins each element's string form with commas, for example {1, 5} gives "1,5"; an empty set
     * gives an empty string.
     */
    private String joinSet(Set set) {
        StringBuilder builder = new StringBuilder(set.size() * 3);
        for (Object obj : set) {
            builder.append(obj).append(",");
        }
        // Drops the trailing comma left by the loop, and is skipped when nothing was appended.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

}
