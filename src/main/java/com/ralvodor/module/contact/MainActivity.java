/*
 * Launcher screen for the contact module, whose public click handlers each open another screen.
 * Two of them pass the kindergarten id "123" as a string extra. One navigates by an action string.
 * One opens the group member picker with a fixed preselected list under request code 101, and the
 * result is handed only to the superclass.
 */
package com.ralvodor.module.contact;

import android.content.Intent;
import android.view.View;

import com.ralvodor.module.contact.classlist.ClassListActivity;
import com.ralvodor.module.contact.kindergartencreate.CreateKindergartenActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.ActivityLauncher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MainActivity extends ModuleBaseActivity {
    @Override
    protected void initParams() {
        // The layout set here must hold the views these handlers serve.
        setContentView(R.layout.contact_activity_main);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The public click* methods take a single View, the signature Android requires for handlers
     * named in a layout's onClick attribute.
     */
    public void clickKinderManagement(View v){
        // Opens the target by an action-style string through ActivityNavigator rather than by
        // class.
        ActivityNavigator.startActivity(this,"com.ralvodor.app.userinfoshow");
    }

    public void clickClassList(View v){
        Intent intent = new Intent(this, ClassListActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID","123");
        ActivityLauncher.startActivity(this,intent);
    }

    public void clickCreateKindergarten(View v){
        Intent intent = new Intent(this, CreateKindergartenActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID","123");
        ActivityLauncher.startActivity(this,intent);
    }

    public void clickCreateGroupChat(View v){
        // A fixed JSON array of six member entries, each with checkable and checked set to true.
        String str = "[{\"checkable\":true,\"checked\":true,\"id\":\"173\",\"imid\":\"0e3a41163d9f1df4e135e7445a733935\",\"nick\":\"额嗯 外婆\",\"photo\":\"http://pic.cdn.example/pics/b4c94fa709fd39ab97099b9ea7b2c60e.jpg!smwebp\"},{\"checkable\":true,\"checked\":true,\"id\":\"6000408\",\"imid\":\"a4812515812b3ea224890a0663b6f82b\",\"nick\":\"大大大 爷爷 (123 爸爸) (312312 爸爸)\",\"photo\":\"http://avatar.cdn.example/default_user_photo_160.png\"},{\"checkable\":true,\"checked\":true,\"id\":\"6000411\",\"imid\":\"1206eb1b62246ca321aa58c9f486d0e8\",\"nick\":\"312312 家长\",\"photo\":\"http://avatar.cdn.example/default_user_photo_160.png\"},{\"checkable\":true,\"checked\":true,\"id\":\"6000413\",\"imid\":\"d5dba795b9016c24ac55816091316e37\",\"nick\":\"312312 家长\",\"photo\":\"http://avatar.cdn.example/default_user_photo_160.png\"},{\"checkable\":true,\"checked\":true,\"id\":\"6000412\",\"imid\":\"fb388b3adf00895e620ead05d2f20462\",\"nick\":\"312312 家长\",\"photo\":\"http://avatar.cdn.example/default_user_photo_160.png\"},{\"checkable\":true,\"checked\":true,\"id\":\"6000414\",\"imid\":\"1a23a53bd47796df3f36481844dd1c49\",\"nick\":\"312312 家长\",\"photo\":\"http://avatar.cdn.example/default_user_photo_160.png\"}]";
        // The anonymous TypeToken subclass keeps the generic ArrayList<SelectGroupMemberViewBean>
        // type, so Gson builds beans rather than generic maps.
        ArrayList<SelectGroupMemberViewBean> list = new Gson().fromJson(str, new TypeToken<ArrayList<SelectGroupMemberViewBean>>() {
        }.getType());
        // Request code 101 tags the picker's result, which onActivityResult only forwards to
        // super.
        SelectGroupMemberActivity.startAddMemberActivityForResult(this, 101,list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
