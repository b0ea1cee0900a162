package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

/**
 * A reply bean that can be passed in an Intent: errcode and errmsg travel first, then the fields
 * of the subclass.
 */
public class BaseBean2 extends BasisBean implements Parcelable {

    public BaseBean2() {
        super();
    }

    protected BaseBean2(Parcel in) {
        this.errcode = in.readInt();
        this.errmsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errcode);
        dest.writeString(this.errmsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
