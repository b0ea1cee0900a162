/*
 * Holds a camera list response: an error code, a message and the list of cameras. Both the wrapper
 * and each CamerasEntity are Parcelable. The wrapper writes errcode, errmsg, then the cameras as a
 * typed list. Its Parcel constructor reads them back in that order, rebuilding each entry through
 * CamerasEntity.CREATOR, which reads the ten entity fields in the same order the entity wrote
 * them.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 摄像头列表解析bean
 */
public class CameraListBean implements Parcelable {
    /**
     * Starts at -1 rather than 0, so a bean that was never filled in does not carry the int
     * default of 0.
     */
    public int errcode=-1;
    public String errmsg;//"错误码信息"
    public List<CamerasEntity> cameras;

    public CameraListBean() {
    }
    
    /**
     * One camera with its class, kindergarten, identifiers, display name and photo, live flag and
     * display status.
     */
    public static class CamerasEntity implements Parcelable{
        public int classid;
        public String classname;
        public int cameraId;
        public String sn;
        public String chatroom;
        public int kindergartenid;
        public String cameraName;
        public String cameraPhoto;
        public int live;
        public int status;//摄像头显示状态 0正常显示 1显示

        public CamerasEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.classid);
            dest.writeString(this.classname);
            dest.writeInt(this.cameraId);
            dest.writeString(this.sn);
            dest.writeString(this.chatroom);
            dest.writeInt(this.kindergartenid);
            dest.writeString(this.cameraName);
            dest.writeString(this.cameraPhoto);
            dest.writeInt(this.live);
            dest.writeInt(this.status);
        }

        /**
         * Reads the ten fields in the exact order writeToParcel writes them. Adding or reordering
         * a field requires the same change in both places.
         */
        protected CamerasEntity(Parcel in) {
            this.classid = in.readInt();
            this.classname = in.readString();
            this.cameraId = in.readInt();
            this.sn = in.readString();
            this.chatroom = in.readString();
            this.kindergartenid = in.readInt();
            this.cameraName = in.readString();
            this.cameraPhoto = in.readString();
            this.live = in.readInt();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<CamerasEntity> CREATOR = new Parcelable.Creator<CamerasEntity>() {
            @Override
            public CamerasEntity createFromParcel(Parcel source) {
                return new CamerasEntity(source);
            }

            @Override
            public CamerasEntity[] newArray(int size) {
                return new CamerasEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errcode);
        dest.writeString(this.errmsg);
        // writeTypedList writes each entity through its own writeToParcel, so the entity layout is
        // nested inside this one.
        dest.writeTypedList(this.cameras);
    }

    protected CameraListBean(Parcel in) {
        this.errcode = in.readInt();
        this.errmsg = in.readString();
        // createTypedArrayList must use the same CREATOR that matches the entity layout written
        // above.
        this.cameras = in.createTypedArrayList(CamerasEntity.CREATOR);
    }

    public static final Creator<CameraListBean> CREATOR = new Creator<CameraListBean>() {
        @Override
        public CameraListBean createFromParcel(Parcel source) {
            return new CameraListBean(source);
        }

        @Override
        public CameraListBean[] newArray(int size) {
            return new CameraListBean[size];
        }
    };
}
