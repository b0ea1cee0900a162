package com.ralvodor.module.contact.classinfo;

import android.content.Context;
import android.os.Bundle;

import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.util.ActivityNavigator;

/**
 * A class's info page: the class address book (teachers and parents) of one class. The concrete
 * screen of each app is reached by the action "classinfo" and supplies the model.
 */
public abstract class ClassInfoActivity extends ContactsActivity {

    public abstract ClassInfoContract.Model injectModel();

    public static void startActivityWithAuths(Context context, int kindergartenId, String kindergartenName,
                                              boolean verified, String className, int checkinId, int classId) {
        Bundle bundle = new Bundle();
        bundle.putString("kindergartenid", String.valueOf(kindergartenId));
        bundle.putString("kindergartenname", kindergartenName);
        bundle.putBoolean("verified", verified);
        bundle.putString("classname", className);
        bundle.putString("checkinid", String.valueOf(checkinId));
        bundle.putString("classid", String.valueOf(classId));
        ActivityNavigator.startActivity(context, "com.ralvodor.app.classinfo", bundle);
    }
}
