/*
 * Reuses the shared class-info screen unchanged, except that injectModel supplies a plain
 * ClassInfoModel as its data model.
 */
package com.ralvodor.teacher.newteacher.classinfo;

import com.ralvodor.module.contact.classinfo.ClassInfoActivity;
import com.ralvodor.module.contact.classinfo.ClassInfoContract;
import com.ralvodor.module.contact.classinfo.ClassInfoModel;

public class ClassInfoTeacherActivity extends ClassInfoActivity {
    @Override
    public ClassInfoContract.Model injectModel() {
        return new ClassInfoModel();
    }
}
