/*
 * Holds the options a confirm dialog reads when binding, with setters that return the same
 * instance so calls chain after build. Unset fields keep Java defaults: btnType 0 shows both
 * buttons, both cancel flags are false, and texts and listener stay null until a dialog fills in
 * defaults and writes them back here. Title and content gravity start as Gravity.CENTER.
 */
package com.ralvodor.view.dialog;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * 对话框初始化属性类
 */
public class DialogConfirmBean {
    /**
     * 对话框图片
     */
    public Drawable mDrawableImg;
    /**
     * 对话框内容
     */
    public CharSequence mContent;
    /**
     * 对话框标题
     */
    public CharSequence mTitle;
    /**
     * 按钮组类型，-1左，0左右，1右
     */
    public int btnType;
    /**
     * 左侧按钮文字
     */
    public CharSequence mCancelText;
    /**
     * 右边按钮文字
     */
    public CharSequence mOkText;
    /**
     * 按钮点击接口
     */
    public DialogBtnClickListener mOnClickBtn;
    /**
     * 点击返回键是否关闭
     */
    public boolean cancelable;
    /**
     * 点击外部区域时是否关闭
     */
    public boolean canceledOnTouchOutside;

    /**
     * 标题位置，默认居中
     */
    public int titleGravity = Gravity.CENTER;
    /**
     * 主题内容位置，默认居中
     */
    public int contentGravity = Gravity.CENTER;

    /**
     * Returns a new instance on each call.
     */
    public static DialogConfirmBean build(){
        return new DialogConfirmBean();
    }

    public DialogConfirmBean setmDrawableImg(Drawable drawable) {
        this.mDrawableImg = drawable;
        return this;
    }

    public DialogConfirmBean setmContent(CharSequence content) {
        this.mContent = content;
        return this;
    }

    public DialogConfirmBean setmTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    /**
     * 按钮组类型，-1左，0左右，1右
     */
    public DialogConfirmBean setBtnType(int btnType) {
        this.btnType = btnType;
        return this;
    }

    public DialogConfirmBean setmCancelText(CharSequence cancelText) {
        this.mCancelText = cancelText;
        return this;
    }

    public DialogConfirmBean setmOkText(CharSequence okText) {
        this.mOkText = okText;
        return this;
    }

    /**
     * The dialog that binds this bean sets the listener's dialog field, so the listener need not
     * be linked by hand.
     */
    public DialogConfirmBean setmOnClickBtn(DialogBtnClickListener onClickBtn) {
        this.mOnClickBtn = onClickBtn;
        return this;
    }

    /**
     * Only ConfirmDialog applies this and canceledOnTouchOutside; BaseConfirmDialog does not read
     * them.
     */
    public DialogConfirmBean setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogConfirmBean setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * 设置标题对齐位置
     * @param titleGravity 参考 Gravity类
     *  Gravity和 Android:layout_gravity区别
     *   1.android:layout_gravity是用于设置该view相对于父view 的位置
     *    2.android:gravity是用于设置该view内容(content)的位置
     */
    public DialogConfirmBean setTitleGravity(int titleGravity) {
        // ConfirmDialog passes this straight to TextView.setGravity, so any Gravity constant or
        // combination works, e.g. Gravity.START | Gravity.CENTER_VERTICAL.
        this.titleGravity = titleGravity;
        return this;
    }

    /**
     * 设置主题内容对齐位置
     * @param contentGravity 参考 Gravity类
     *  Gravity和 Android:layout_gravity区别
     *   1.android:layout_gravity是用于设置该view相对于父view 的位置
     *    2.android:gravity是用于设置该view内容(content)的位置
     */
    public DialogConfirmBean setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
        return this;
    }
}
