/*
 * Base for member-selection fragments that redraw check state when the selection changes.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment;

import android.support.v4.app.Fragment;

public abstract class AbsSelectGroupMemberFragment extends Fragment {

    abstract public void refreshSelection();
}
