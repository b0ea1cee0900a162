package com.ralvodor.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 该类是一个自定义旋转图片包装类
 */
public class RotateBitmap {

    public static final String TAG = "RotateBitmap";

    /** 保存图片 */
    private Bitmap bitmap;
    /** 保存角度 */
    private int rotation;

    /**
     * 构造方法
     * @param bitmap Bitmap对象
     */
    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    /**
     * 构造方法
     * @param bitmap Bitmap对象
     * @param rotation 角度
     */
    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Only this constructor reduces the angle modulo 360. Java keeps the sign, so 450 becomes
        // 90 and -90 stays -90.
        this.rotation = rotation % 360;
    }

    /**
     * 设置角度
     * @param rotation 角度
     */
    public void setRotation(int rotation) {
        // The angle is stored as given, without the modulo the constructor applies.
        this.rotation = rotation;
    }

    /**
     * 获取角度
     * @return int
     */
    public int getRotation() {
        return this.rotation;
    }

    /**
     * 获取Bitmap
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * 设置一个新的Bitmap
     * @param bitmap Bitmap对象
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 获取Matrix对象
     * @return Matrix
     */
    public Matrix getMatrix() {
        // With rotation 0 this returns the identity. Otherwise it moves the bitmap centre to the
        // origin, rotates, then moves to the display centre. A 100x60 bitmap at 90 is shifted by
        // (-50,-30), rotated, then shifted by (30,50). It needs a bitmap, which recycle() clears.
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // 旋转到（0,0），即将图片坐标转换为以中心位置为圆点的坐标系中
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            // 旋转之后平移到以控件中心点位原点的坐标系中
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return matrix;
    }

    /**
     * 是否侧着
     * @return boolean
     */
    public boolean isSideways() {
        // Odd multiples of 90 count as sideways, so 90, 270 and -90 do and 180 does not. Integer
        // division makes 45 count as upright.
        return ((rotation / 90) % 2 != 0);
    }

    /**
     * 获取显示的高度
     * @return int
     */
    public int getDisplayHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * 获取显示的宽度
     * @return int
     */
    public int getDisplayWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * 释放图片
     */
    public void recycle() {
        // The null check makes a second recycle() a no-op.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

}
