/*
 * Wraps a CheckinClassBean with a selected flag so the pair can be passed as a Parcelable.
 * writeToParcel writes the class bean first and then one byte for the flag. The Parcel constructor
 * reads them back in that same order, so changing one order without the other breaks restoring.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiCheckboxBean implements Parcelable {

	private CheckinClassBean classBean;
	public CheckinClassBean getClassBean() {
		return classBean;
	}

	public void setClassBean(CheckinClassBean classBean) {
		this.classBean = classBean;
	}

	private boolean isSelected = false;

	public MultiCheckboxBean() {
	}

	protected MultiCheckboxBean(Parcel in) {
		// Needs CheckinClassBean's class loader to rebuild the nested Parcelable.
		classBean = in.readParcelable(CheckinClassBean.class.getClassLoader());
		// Any byte other than 0 reads as selected.
		isSelected = in.readByte() != 0;
	}

	public static final Creator<MultiCheckboxBean> CREATOR = new Creator<MultiCheckboxBean>() {
		@Override
		public MultiCheckboxBean createFromParcel(Parcel in) {
			return new MultiCheckboxBean(in);
		}

		@Override
		public MultiCheckboxBean[] newArray(int size) {
			return new MultiCheckboxBean[size];
		}
	};

	public MultiCheckboxBean(CheckinClassBean classBean, boolean isSelected) {
		this.classBean = classBean;
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "MultiCheckboxBean [classBean=" + classBean + ", isSelected=" + isSelected + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the nested bean with flags 0 whatever flags were passed in.
		dest.writeParcelable(classBean, 0);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}
}
