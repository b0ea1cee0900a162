package com.ralvodor.module.contact.classinfo;

/**
 * Contract of the class info screen: each app supplies its data model through
 * {@link ClassInfoActivity#injectModel()}.
 */
public interface ClassInfoContract {

    interface Model {
    }
}
