/*
 * Static helpers that build and show dialogs for an Activity: a shared progress dialog, date and
 * time pickers, custom-view dialogs sized to wrap or fill, list dialogs, and a two-button dialog
 * inflated from a layout. All progress methods go through the static progressDialog field. Its
 * dismiss listener calls whatever DismissCallback is set at the moment the dialog closes. The
 * confirm, single-button and custom variants turn resource ids or strings into text and hand off
 * to createButtonDialog. That method shows the dialog through createWrapDialog before wiring its
 * views, so the dialog it returns is already on screen. Each button press runs the caller's
 * listener first and then dismisses the dialog.
 */
package com.ralvodor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.dialog.LoadingDialog;
import com.ralvodor.view.RoundButton;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 弹出框管理类
 * <p>
 * A single static LoadingDialog is shared by every caller, so showing one progress dialog replaces
 * or reuses the last one.
 * <p>
 * Static factories for dialogs. Every path into createButtonDialog returns null unless the context
 * is an Activity that is not finishing, so callers must handle a null dialog.
 */
@SuppressWarnings("deprecation")
public class DialogUtil {

    /**
     * Called by the shared progress dialog whenever it is dismissed, whatever the cause; it is set
     * through setDismissCallback or the public field.
     */
    public interface DismissCallback {

        void onDismissed();
    }

    /**
     * The first showProgressDialog overload and createProgressDialog replace this dialog. The
     * four-argument overload reuses it when it is not showing, and dismissProgressDialog sets it
     * to null.
     */
    private static LoadingDialog progressDialog;
    /**
     * Read inside each dismiss listener when the dialog closes, not when the dialog is built, so a
     * callback set after show still runs. It is one global slot, so setting it replaces any
     * earlier caller's callback.
     */
    public static DismissCallback dismissCallback;

    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    public static void showProgressDialog(Context context, String msg, boolean isCancel) {
        // A non-Activity context or a finishing Activity makes the call a no-op, because a dialog
        // needs a live Activity window to attach to.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Closes the previous dialog first so only one is on screen. If the old one was
            // showing, its own dismiss listener fires and calls dismissCallback before the new
            // dialog appears.
            dismissProgressDialog();
            // Fresh layout params with both sizes WRAP_CONTENT, applied to the new dialog's window
            // below so it sizes to its spinner and message.
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog = new LoadingDialog(context);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissCallback != null) {
                        dismissCallback.onDismissed();
                    }
                }
            });

            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setAttributes(wl);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // With isCancel false, the back key no longer cancels the dialog; it must then be
            // closed through dismissProgressDialog.
            progressDialog.setCancelable(isCancel);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Unlike the other overload, this one does nothing while the shared dialog is showing and
     * reuses the existing instance when it belongs to the same activity instead of building a new one.
     */
    public static void showProgressDialog(Context context, String msg,
                                          boolean isCancel, DialogInterface.OnShowListener onShowListener) {
        // A dialog that is already showing is left as it is, including its message, so a second
        // call with different text does not update it.
        if (context instanceof Activity && !((Activity) context).isFinishing() 
    && (progressDialog == null || !progressDialog.isShowing())) {
        	WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        	wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        	wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        	//使用同一个dialog
        	if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
        		// A new dialog is built when none exists or when the stored one belongs to another
        		// Activity. The != compares identity, and setOwnerActivity records the owner for
        		// the next comparison. A dialog from the first overload has no owner set, so it is
        		// always replaced here.
        		progressDialog = new LoadingDialog(context);
        		progressDialog.setOwnerActivity((Activity) context);
        	}
        	// Setting the listener again on each call means a reused dialog keeps exactly one
        	// dismiss listener.
        	progressDialog
        	.setOnDismissListener(new DialogInterface.OnDismissListener() {
        		@Override
        		public void onDismiss(DialogInterface dialog) {
        			if (dismissCallback != null) {
        				dismissCallback.onDismissed();
        			}
        		}
        	});
        	// A null onShowListener leaves in place any show listener the reused dialog got from
        	// an earlier call.
        	if (onShowListener != null) {
        		progressDialog.setOnShowListener(onShowListener);
        	}
        	Window window = progressDialog.getWindow();
        	if (window != null) {
        		window.setAttributes(wl);
        	}
        	// Unlike the first overload, this one sets neither spinner style nor indeterminate, so
        	// LoadingDialog's own defaults apply.
        	progressDialog.setCancelable(isCancel);
        	progressDialog.setMessage(msg);
        	progressDialog.show();
        }
    }

    /**
     * Can be called when no dialog exists. If dismiss throws, the exception is printed and the
     * null assignment is skipped, so the field still holds the old dialog.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clears the field even when the dialog was not showing, for example one from
            // createProgressDialog that was never shown, so the next show builds a fresh one.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置对话框点击非framgent对话框其他区域是否消失对话框
     */
    public static void setProgressCanceledOnTouchOutside(boolean cancel) {
        // Acts only on the dialog currently stored. The first showProgressDialog overload builds a
        // new dialog on each call, so this must run after that show to have any effect.
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Returns the dialog without showing it, or null for a non-Activity or finishing context. It
     * overwrites the shared field without dismissing the previous dialog, so a later
     * dismissProgressDialog reaches only this one. The key listener receives key events such as
     * back.
     */
    public static ProgressDialog createProgressDialog(Context context,
                                                      String msg, DialogInterface.OnKeyListener onKeyListener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setOnKeyListener(onKeyListener);
            return progressDialog;
        } else {
            return null;
        }
    }

    public static void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Exceptions from show, such as a BadTokenException when the Activity window is gone or a
     * NullPointerException for a null dialog, are logged and not rethrown.
     */
    public static void showDialog(final Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Same guard for dismiss, so callers can close a dialog whose Activity may already be torn
     * down.
     */
    public static void dismissDialog(final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    /**
     * hide keeps the dialog object and its window for a later show, unlike dismiss.
     */
    public static void hideDialog(final Dialog dialog) {
        try {
            dialog.hide();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 据日期新建控件
     */
    public static DatePickerDialog createDatePickerDialog(Context context,
                                                          DatePickerDialog.OnDateSetListener listener) {
        // The initial selection is today's date in the default time zone.
        Calendar currentDate = Calendar.getInstance();
        int mYear = currentDate.get(Calendar.YEAR);
        int mMonth = currentDate.get(Calendar.MONTH); // Note: zero based!!
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        // DatePickerDialog also expects a zero-based month, so the value passes through unchanged;
        // March is passed as 2.
        return new DatePickerDialog(context, listener, mYear, mMonth, mDay);
    }

    /**
     * Starts the picker on the caller's calendar date; the calendar is only read.
     */
    public static DatePickerDialog createDatePickerDialog(Context context, Calendar currentDate,
                                                          DatePickerDialog.OnDateSetListener listener) {
        int mYear = currentDate.get(Calendar.YEAR);
        int mMonth = currentDate.get(Calendar.MONTH); // Note: zero based!!
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(context, listener, mYear, mMonth, mDay);
    }

    public static TimePickerDialog createTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar currentDate = Calendar.getInstance();
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        int minute = currentDate.get(Calendar.MINUTE);
        // The last argument, true, selects a 24-hour time view.
        return new TimePickerDialog(context, listener, hour, minute, true);
    }

    /**
     * 创建不可取消的等待对话框
     */
    public static ProgressDialog createWaitDialog(Context context) {
        // Returned unshown; the caller must show it. Neither the back key nor an outside touch
        // cancels it, so code has to dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(com.ralvodor.sharelibrary.R.string.please_wait));
        return dialog;
    }

    /**
     * Full width and content height; the full-screen variant below fills both directions.
     */
    public static AlertDialog createDialog(Context context, View view) {
        return createDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static AlertDialog createFullScreenDialog(Context context, View view) {
        return createDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    public static AlertDialog createDialog(Context context, View view, int width,
                                           int height) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // An AlertDialog installs its default content on first show. Showing first lets the custom
        // view set next replace that content instead of being overwritten by it.
        showDialog(dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            // The transparent background lets the view's own background and shape show. setLayout
            // after show sizes the dialog's window to the requested width and height.
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setLayout(width, height);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


	/**
	 * 弹出对话框
	 */
	public static void showAlertDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		// The only button is a positive button labelled 取消. It just dismisses and reports nothing
		// back to the caller.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Message and title are passed to createButtonDialog in that order; the meaning of the trailing 4 is
	 * defined there.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
		// The listener goes to the right (btn_sure) button; the left (cancel) button has no
		// listener and only dismisses. Only style 7 writes the title text into the view, so with
		// style 4 the title argument never appears.
		return createButtonDialog(context, message, title, 0, null, listener, context.getString(com.ralvodor.wallet.R.string.cancel),
				context.getString(com.ralvodor.wallet.R.string.btn_sure), 4);
	}

    public static AlertDialog createButtonDialog(Context context,
                                                 CharSequence content,
                                                 String title,
                                                 int imgRes,
                                                 final View.OnClickListener leftListener,
                                                 final View.OnClickListener rightListener,
                                                 String leftText,
                                                 String rightText,
                                                 int style) {
        // The spring effect scales buttons with View.setScaleX/setScaleY, which exist from API 11
        // (HONEYCOMB). Older devices get plain click listeners instead.
        final boolean useTouch = ConfigUtil.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB;
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return dialog; // no live Activity to show on
        }

        View contentView = View.inflate(context, R.layout.beiliao_dialog, null);
        // createWrapDialog already shows the dialog, so the text, image and buttons below are
        // filled in on a visible dialog.
        dialog = createWrapDialog(context, contentView);

        ImageView ivImg = (ImageView) contentView.findViewById(com.ralvodor.wallet.R.id.dialog_img);
        RoundButton leftButton = (RoundButton) contentView.findViewById(com.ralvodor.wallet.R.id.dialog_left_btn);
        RoundButton rightButton = (RoundButton) contentView.findViewById(com.ralvodor.wallet.R.id.dialog_right_btn);
        TextView tvTitle = (TextView) contentView.findViewById(com.ralvodor.wallet.R.id.dialogTitle);
        TextView tvContent = (TextView) contentView.findViewById(com.ralvodor.wallet.R.id.dialogContent);
        View line = contentView.findViewById(R.id.line);

        // Style table: 1 hides the left button; 2 and 8 hide the image and left button; 4 hides
        // the image; 5 hides the right button; 6 hides the image and right button; 7 shows the
        // separator line and title and sets the title text; any other value leaves the inflated
        // layout as it is.
        switch (style) {
            case 1:
                leftButton.setVisibility(View.GONE);
                break;
            case 2:
                ivImg.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                break;
            case 4:
                ivImg.setVisibility(View.GONE);
                break;
            case 5:
                rightButton.setVisibility(View.GONE);
                break;
            case 6:
                ivImg.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 7:
                line.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
                break;
            case 8:
                ivImg.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // A final copy so the anonymous listeners below can capture the dialog.
        final AlertDialog finalDialog = dialog;
        Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_beiliao_dialog_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DialogUtil.dismissDialog(finalDialog);
            }
        });

        ivImg.setImageResource(imgRes);

        // content is a CharSequence, so spans from callers, such as the SpannableStringBuilder
        // they pass, are kept.
        tvContent.setText(content);

        leftButton.setText(leftText);
        rightButton.setText(rightText);

        // The touch listener consumes every event and fires the click itself after its delay. A
        // null listener is allowed; the button then only dismisses.
        if (useTouch) {
            leftButton.setOnTouchListener(new ScaleTouchListener(finalDialog, leftButton, true, leftListener));
        } else {
            // In the plain-click path the caller's listener runs first, then the dialog is
            // dismissed; a null listener skips straight to dismissal.
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leftListener != null) {
                        leftListener.onClick(view);
                    }
                    DialogUtil.dismissDialog(finalDialog);
                }
            });
        }

        if (useTouch) {
            rightButton.setOnTouchListener(new ScaleTouchListener(finalDialog, rightButton, false, rightListener));
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null) {
                        rightListener.onClick(view);
                    }
                    DialogUtil.dismissDialog(finalDialog);
                }
            });
        }
        // Already showing when returned; the early exit above returns null.
        return dialog;
    }

    public static AlertDialog createDialogFromResIds(Context context,
                                                     int contentResId,
                                                     int titleResId,
                                                     int leftResId,
                                                     int rightResId, View.OnClickListener left, View.OnClickListener right) {
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return dialog;
        }
        // The text comes from the string resource and is wrapped so it is passed on as a
        // CharSequence.
        CharSequence charSequence = new SpannableStringBuilder(context.getString(contentResId));
        String title = context.getString(titleResId);
        String lefttext = context.getString(leftResId);
        String righttext = context.getString(rightResId);
        // The right-hand listener and text are placed on the left button, and the left-hand
        // listener and text on the right button.
        dialog = createButtonDialog(context, charSequence, title, 0, right, left, righttext, lefttext, 4);

        return dialog;
    }

    /**
     * Only a finishing Activity returns here. A non-Activity context continues, and
     * createButtonDialog then returns null for it.
     */
    public static AlertDialog createConfirmDialogFromResIds(Context context,
                                                            int contentResId,
                                                            int titleResId,
                                                            View.OnClickListener leftListener,
                                                            View.OnClickListener rightListener) {
        AlertDialog dialog = null;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return dialog;
            }
        }

        CharSequence charSequence = new SpannableStringBuilder(context.getString(contentResId));
        String title = context.getString(titleResId);
        String lefttext = context.getString(com.ralvodor.wallet.R.string.btn_no);
        String righttext = context.getString(com.ralvodor.wallet.R.string.btn_yes);
        // rightListener is attached to the left button labelled btn_no, and leftListener to the
        // right button labelled btn_yes.
        dialog = createButtonDialog(context, charSequence, title, 0, rightListener, leftListener, lefttext, righttext, 4);

        return dialog;
    }

    public static AlertDialog createConfirmDialogFromResId(Context context,
                                                           int contentResId,
                                                           View.OnClickListener leftListener,
                                                           View.OnClickListener rightListener) {
        // Has no context check of its own; getString works on any context, and createButtonDialog
        // returns null unless the context is a live Activity.
        AlertDialog dialog = null;
        CharSequence charSequence = new SpannableStringBuilder(context.getString(contentResId));
        String title = "";
        String lefttext = context.getString(com.ralvodor.wallet.R.string.btn_no);
        String righttext = context.getString(com.ralvodor.wallet.R.string.btn_yes);
        dialog = createButtonDialog(context, charSequence, title, 0, rightListener, leftListener, lefttext, righttext, 4);

        return dialog;
    }

    public static AlertDialog createConfirmDialog(Context context,
                                                  String content,
                                                  View.OnClickListener leftListener,
                                                  View.OnClickListener rightListener) {
        // Same button mapping as the resource-id variants: rightListener on the left btn_no
        // button, leftListener on the right btn_yes button.
        AlertDialog dialog = null;

        CharSequence charSequence = new SpannableStringBuilder(content);
        String title = "";
        String lefttext = context.getString(com.ralvodor.wallet.R.string.btn_no);
        String righttext = context.getString(com.ralvodor.wallet.R.string.btn_yes);
        dialog = createButtonDialog(context, charSequence, title, 0, rightListener, leftListener, lefttext, righttext, 4);

        return dialog;
    }

    public static AlertDialog createSingleButtonDialog(Context context,
                                                       String content,
                                                       String button,
                                                       View.OnClickListener confirmListener,
                                                       View.OnClickListener cancleListener) {
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return dialog;
        }

        // Style 8 hides the left button, so cancleListener sits on a hidden button. Only
        // confirmListener, on the right button labelled with button, can be pressed.
        dialog = createButtonDialog(context, new SpannableStringBuilder(content), "", 0, cancleListener, confirmListener, "", button, 8);

        return dialog;
    }

    public static AlertDialog createConfirmDialogWithResIds(Context context,
                                                            String contentResId,
                                                            int leftResId,
                                                            int rightResId,
                                                            View.OnClickListener confirmListener,
                                                            View.OnClickListener cancleListener) {
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return dialog;
        }

        // The content parameter is used as literal text, not looked up as a resource.
        CharSequence charSequence = new SpannableStringBuilder(contentResId);
        String title = "";
        String lefttext = context.getString(leftResId);
        String righttext = context.getString(rightResId);
        // The left button gets cancleListener with the rightResId text; the right button gets
        // confirmListener with the leftResId text.
        dialog = createButtonDialog(context, charSequence, title, 0, cancleListener, confirmListener, righttext, lefttext, 4);

        return dialog;
    }

    public static AlertDialog createCustomDialog(Context context,
                                                 String Content,
                                                 String title,
                                                 String lefttext,
                                                 String righttext,
                                                 View.OnClickListener confirmListener,
                                                 View.OnClickListener cancleListener) {
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return dialog;
        }

        // The left button shows righttext and runs cancleListener; the right button shows lefttext
        // and runs confirmListener.
        dialog = createButtonDialog(context, new SpannableStringBuilder(Content), title, 0, cancleListener, confirmListener, righttext, lefttext, 4);

        return dialog;
    }

    /**
     * listener must be non-null, because an item click calls it without a check. The dialog is
     * shown before setContentView for the same reason as in createDialog. No window size or
     * background is set.
     */
    public static AlertDialog createListDialog(final Context context,
                                               String title,
                                               List<String> items,
                                               final AdapterView.OnItemClickListener listener) {
        AlertDialog listDialog = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return listDialog;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.textView1);
        ListView lv = (ListView) view.findViewById(R.id.listView1);
        View line = view.findViewById(R.id.line);
        // A null or empty title hides both the title and its separator line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        // ArrayAdapter with a bare layout id expects that layout's root to be a TextView, which it
        // fills with each string.
        ListAdapter adapter = new ArrayAdapter<String>(context, R.layout.dialog_list_item, items);
        lv.setAdapter(adapter);
        listDialog = new AlertDialog.Builder(context).create();
        DialogUtil.showDialog(listDialog);
        listDialog.setContentView(view);

        final AlertDialog finalDialog = listDialog;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The caller's listener sees the click before the dialog is dismissed.
                listener.onItemClick(adapterView, view, i, l);
                DialogUtil.dismissDialog(finalDialog);
            }
        });
        return listDialog;
    }

    public static AlertDialog createArrayListDialog(final Context context,
                                                    String title,
                                                    String[] items,
                                                    AdapterView.OnItemClickListener listener) {
        // A fixed-size list view over the array, handed to createListDialog.
        return createListDialog(context, title, Arrays.asList(items), listener);
    }

    /**
     * Like createDialog, but it leaves the window at the AlertDialog default size and only clears
     * the background.
     */
    public static AlertDialog createContentDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        DialogUtil.showDialog(dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    /**
     * The dialog is built on the view's own context, so the view must come from a live Activity
     * for createButtonDialog-style showing to succeed.
     */
    public static AlertDialog createWrapDialogFromView(View view) {
        return createWrapDialog(view.getContext(), view);
    }

    public static AlertDialog createWrapDialog(Context context, View view) {
        return createSizedDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static AlertDialog createFullDialogFromView(View view) {
        return createFullDialog(view.getContext(), view);
    }

    public static AlertDialog createFullDialog(Context context, View view) {
        return createSizedDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * All wrap and full helpers route here; the dialog is shown inside createDialog.
     */
    public static AlertDialog createSizedDialog(Context context, View view, int width, int height) {

        return DialogUtil.createDialog(context, view, width, height);
    }

	/*
     * 缩放动画响应处理
	 * ------------------------------------------------------------------------------*
	 */

    private static class ScaleTouchListener implements View.OnTouchListener {

        /**
         * Spring end values. ScaleSpringListener maps spring values 0..1 to scale 1..0.5, so
         * pressed 0.2 gives 1 + 0.2 × (0.5 − 1) = 0.9: the button shrinks to 90% and returns to
         * 100% at the released value 0.
         */
        final double pressedScale = 0.2;
        final double releasedScale = 0;
        /**
         * The delay lets the release animation play before the click runs and the dialog closes.
         */
        final int clickDelayMs = 300;
        private final AlertDialog dialog;
        BaseSpringSystem springSystem;
        ScaleSpringListener scaleListener;
        Spring spring;
        private View.OnClickListener clickListener;
        private boolean isLeftButton;
        /**
         * Touch positions in the view's own coordinates, compared on release to tell a tap from a
         * drag.
         */
        private int downX = 0, downY = 0, upX = 0, upY = 0;
        private View view;
        /**
         * Once set, later releases on this listener do nothing, so the click fires at most once
         * per dialog.
         */
        private boolean clicked = false;

        public ScaleTouchListener(final AlertDialog dialog, View view, boolean b, final View.OnClickListener clicklistener) {
            this.dialog = dialog;
            this.view = view;
            this.isLeftButton = b;
            this.clickListener = clicklistener;

            // Each listener owns its own spring system and spring, so the two buttons animate
            // independently.
            springSystem = SpringSystem.create();
            scaleListener = new ScaleSpringListener();
            spring = springSystem.createSpring();
            spring.addListener(scaleListener);
            // Must follow construction because onSpringUpdate uses the view on the first update.
            scaleListener.setView(view);
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Records the press point and animates toward the pressed scale.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    spring.setEndValue(pressedScale);
                    break;
                // UP and CANCEL are handled alike: the button springs back and a possible click is
                // scheduled.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    spring.setEndValue(releasedScale);
                    //延时执行事件
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A release within 150 px on both axes counts as a tap. Down (10,10)
                            // and up (100,140) gives 90 and 130, so it clicks; up (200,10) gives
                            // 190, so it does not.
                            if (!clicked && (Math.abs(upX - downX) <= 150)
                                    && Math.abs(upY - downY) <= 150) {//判断手指是否有移动动作，控制移动的幅度
                                clicked = true;
                                if (clickListener != null) {
                                    clickListener.onClick(v);
                                }
                                // The dialog is dismissed right after the listener. The spring
                                // listener is then removed so no further scale updates touch the
                                // view.
                                DialogUtil.dismissDialog(dialog);
                                if (spring != null)
                                    spring.removeListener(scaleListener);

                            }
                        }
                    }, clickDelayMs);

                    break;
            }
            // Returning true consumes every event, so the view's own click handling never runs and
            // clicks come only from the delayed runnable.
            return true;

        }

		/*
         * 自定义 Spring 监听，设置动画效果
		 * ------------------------------------------------------------------------------*
		 */

        private static class ScaleSpringListener extends SimpleSpringListener {
            /**
             * Must be set through setView before the spring moves, because onSpringUpdate
             * dereferences it.
             */
            View view;

            public ScaleSpringListener() {
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSpringUpdate(Spring s) {
                // Linear mapping of the current spring value from 0..1 onto scale 1..0.5, applied
                // to both axes.
                double mappedValue = SpringUtil.mapValueFromRangeToRange(s.getCurrentValue(), 0, 1, 1, 0.5);
                float scale = (float) mappedValue;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            public void setView(View view) {
                this.view = view;
            }
        }

    }
}
