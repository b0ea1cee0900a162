/*
 * Records analytics events for the app's screens. A shared singleton holds mode and enable flags
 * that screens set. Each instance method turns an integer code, or a title string-resource id,
 * into an event-name string resource, resolves it through the Context, and passes it to
 * UmengUtils.trackEventSafely; codes it does not match are dropped. Several methods emit only when
 * a flag or the "publish_group_kid" preference allows it, and the publish methods branch on the
 * stored publishMode rather than on an argument, so callers must set that field first. The static
 * onEvent overloads and the page start/end wrappers read no instance state.
 */
package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.teacher.R;

public class EventTracker {

	/**
	 * Shared instance, created on the first getInstance call. Flags that one screen sets on it are
	 * read by the tracking calls of every other caller that also goes through getInstance.
	 */
	public static EventTracker instance;

	public String groupKid;

	/**
	 * Read by trackKinderPic, trackKinderVideo and trackKinderWord, which emit only when this is
	 * exactly 1; 0, 2 or any other value suppresses all three.
	 */
	public int kinderEnabled;

	/**
	 * Gates trackViewPic and trackKinderVideoView. Any nonzero value enables them, including
	 * negatives, unlike the other flags, which must equal exactly 1.
	 */
	public int kinderClickEnabled;

	/**
	 * trackDetailShare emits only while this equals 1; the default 0 suppresses every detail-share
	 * code.
	 */
	public int detailShareEnabled;

	/**
	 * trackHomepageDetailShare emits only while this equals 1.
	 */
	public int homepageShareEnabled;

	/**
	 * trackHomepageDetailMore emits only while this equals 1.
	 */
	public int homepageMoreEnabled;

	/**
	 * trackKinderWord needs this to be 1, and trackKinderPic needs it to be 0. For a given value,
	 * at most one of the two emits: wordMode 1 with kinderEnabled 1 sends word events and
	 * suppresses picture events.
	 */
	public int wordMode;

	/**
	 * trackMeitu needs this to be 1, and trackKinderPic needs it to be 0. trackMeitu does not read
	 * kinderEnabled, so meitu events flow whatever that flag holds.
	 */
	public int meituMode;

	/**
	 * Selects the event in trackAllPublishMode, trackAllPublishPhotoSure, trackAllPublishSend and
	 * trackAllPublishType. Each method recognises a different subset of 0, 1, 2, 3 and -1, so a
	 * value can emit in one and be silent in another. For example, 2 emits in Mode and Send but
	 * not in PhotoSure or Type.
	 */
	public int publishMode;

	public int lastItem = 0;

	public int timelineFlag;

	public int photoFlag;

	public static EventTracker getInstance() {
		// The unlocked check skips synchronization once the instance exists, so later calls only
		// read the field.
		if (instance == null) {
			synchronized (EventTracker.class) {
				// Rechecked under the class lock: two threads that both passed the first check
				// would otherwise each construct an instance, and flags set on the discarded one
				// would be lost.
				if (instance == null) {
					instance = new EventTracker();
				}
			}
		}
		return instance;
	}

	public void trackAllPublishNext(Context context) {
		// The empty default means that an absent key and an empty stored value both suppress the
		// event. The same preference gate appears in all five trackAllPublish methods. This one
		// ignores publishMode and always emits the "next" event once the gate passes.
		String groupId = PrefsHelper.getString("publish_group_kid", "");
		if (!TextUtils.isEmpty(groupId) && context != null) {
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_next));
		}
	}

	public void trackAllPublishMode(Context context) {
		String groupId = PrefsHelper.getString("publish_group_kid", "");
		if (!TextUtils.isEmpty(groupId) && context != null) {
			// Recognises 1, 2, 3 and -1 (cancel). publishMode 0 emits nothing here; its
			// confirmation is recorded by trackAllPublishPhotoSure instead.
			switch (publishMode) {
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_mode));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_video));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_text));
				break;
			case -1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_cancel));
				break;
			default:
				break;
			}
		}
	}

	public void trackAllPublishPhotoSure(Context context) {
		String groupId = PrefsHelper.getString("publish_group_kid", "");
		if (!TextUtils.isEmpty(groupId) && context != null) {
			// Only publishMode 0 produces an event. With publishMode 1, for example, the switch
			// falls to default and the call records nothing.
			switch (publishMode) {
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_photo_sure));
				break;
			default:
				break;
			}
		}
	}

	public void trackAllPublishSend(Context context) {
		String groupId = PrefsHelper.getString("publish_group_kid", "");
		if (!TextUtils.isEmpty(groupId) && context != null) {
			// Codes 0 through 3 each emit their own send event. -1 and any other value are silent,
			// so a cancelled publish (-1 in trackAllPublishMode) leaves no send record.
			switch (publishMode) {
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_photo_sure_send));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_video_sure_send));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_text_sure_send));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_mode_sure_send));
				break;
			default:
				break;
			}
		}
	}

	public void trackAllPublishType(Context context) {
		String groupId = PrefsHelper.getString("publish_group_kid", "");
		if (!TextUtils.isEmpty(groupId) && context != null) {
			// Covers 0, 1 and 3 only. publishMode 2 reaches default and records no type event,
			// even though it has a send event in trackAllPublishSend.
			switch (publishMode) {
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_photo_sure_type));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_video_sure_type));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allpublish_text_sure_type));
				break;
			default:
				break;
			}
		}
	}

	public void trackTeacherManager(Context context, int type) {
		if (context != null) {
			// Six codes, -1 through 4, are handled. Only -1 emits more than one event per call:
			// the cancel event first, then the add event, so counts for "add" include cancelled
			// additions.
			switch (type) {
			case 4:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_delete));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_add));
				break;
			case -1:
				// cancel is also counted as an add event
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_cancel));
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_add));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_setidentify));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_teacher_manager_setclass));
				break;
			default:
				break;
			}
		}
	}

	public void trackInformation(Context context, int type) {
		if (context != null) {
			// Code 1 emits the hide-number event and 0 the back event. Other codes, and a null
			// context, record nothing.
			switch (type) {
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_infomation_hidenumber));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_infomation_back));
				break;
			default:
				break;
			}
		}
	}

	public void trackWebMobile(Context context, int type) {
		if (context != null) {
			// Codes -1 through 3 each map to one event; the back action uses -1 rather than a
			// positive code.
			switch (type) {
			case -1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_webmobile_back));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_webmobile_qrcodelook));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_webmobile_ecardpage));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_webmobile_minemashup));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_webmobile_websitemanage));
				break;
			default:
				break;
			}
		}
	}

	public void trackTimelineItem(Context context, int titleId) {
		if (context != null) {
			// The argument is a string resource id for an item title, not a position index.
			// Because Java requires constant case labels, these R.string fields must be
			// compile-time constants in this module. Items from two groups share this switch:
			// kindergarten items map to event_kindergarten_ names, and timeline items to
			// event_timeline_ names. A title id outside the list is ignored.
			switch (titleId) {
			case R.string.item_teacher_statistics:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_teacherstatistic));
				break;
			case R.string.item_teacher:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_teacher));
				break;
			case R.string.item_recruit_students:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_recruitstudent));
				break;
			case R.string.item_information_morning:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_infomation));
				break;
			case R.string.item_mobile_web:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_mobileweb));
				break;
			case R.string.item_attendance:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kindergarten_attendance));
				break;
			case R.string.item_family:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_family));
				break;
			case R.string.item_send_img:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_sendphoto));
				break;
			case R.string.item_send_msg:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_sendtext));
				break;
			case R.string.item_send_poster:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_sendposter));
				break;
			case R.string.item_send_video:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_sendvideo));
				break;
			case R.string.item_class_attendance:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_attendance));
				break;
			case R.string.item_mass:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_allclass_publish));
				break;
			default:
				break;
			}
		}
	}

	public void trackTabMenu(Context context, int type) {
		if (context != null) {
			// Code 1 emits the chat event and 0 the kindergarten tab event.
			switch (type) {
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_tabmenu_kindergarten));
				break;
			default:
				break;
			}
		}
	}

	public void trackTimeline(Context context, int type) {
		if (context != null) {
			// Codes 0 through 4 are handled. Code 4 resolves a resource from the click_ group
			// rather than the event_ group used by the other four codes.
			switch (type) {
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_class));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_otherusericon));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_newmessage));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_timeline_publishdetail));
				break;
			case 4:
				UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_loading_more));
				break;
			default:
				break;
			}
		}
	}

	public void trackKinderAnswer(Context context, int type) {
		if (context != null) {
			// Codes 0 through 3. Code 3 records a like, not an answer step, so answer funnels
			// should count only 0 through 2.
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_answer));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_answer_pic));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_answer_send));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_like));
					break;
				default:
					break;
			}
		}
	}

	public void trackViewPic(Context context, int type) {
		// Unlike the methods without a flag gate, a null context or a zero kinderClickEnabled
		// drops every code here. Codes 0 through 4 cover viewing, adding, sharing, the more menu
		// and the download under it.
		if (kinderClickEnabled != 0 && context != null) {
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_view_pic));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_view_pic_add));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_view_pic_share));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_view_pic_more));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_view_pic_more_down));
					break;
				default:
					break;
			}
		}
	}

	public void trackKinderVideoView(Context context, int type) {
		// Same gate and the same code layout as trackViewPic (0 view, 1 add, 2 share, 3 more, 4
		// more-down), but for video resources, so a caller can pass the same code for the matching
		// action.
		if (kinderClickEnabled != 0 && context != null) {
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_video));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_video_add));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_video_share));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_video_more));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.click_kinder_video_more_down));
					break;
				default:
					break;
			}
		}
	}

	public void trackKinderClassSwitch(Context context, int type) {
		if (context != null) {
			switch (type) {
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_class_switch));
				break;
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_class_message));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_class_dynamic));
				break;
			default:
				break;
			}
		}
	}

	public void trackKinderPic(Context context, int type) {
		// All four conditions must hold to continue: meituMode 0, wordMode 0, kinderEnabled
		// exactly 1 and a non-null context. With kinderEnabled 1 and meituMode 1, for example, the
		// method returns at once and trackMeitu records the flow instead.
		if (meituMode != 0 || wordMode != 0 || kinderEnabled != 1 || context == null) {
			return;
		}
		// Codes: 0 take picture, 1 preview, 2 confirm, 3 confirm type, 4 confirm send, 5 cancel.
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_take_picture));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_preview));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_cancel));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_confirm));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_confirm_type));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_pic_confirm_send));
			break;
		default:
			break;
		}
	}

	public void trackKinderVideo(Context context, int type) {
		// Only kinderEnabled and the context are checked. wordMode and meituMode do not block
		// video events, unlike trackKinderPic.
		if (kinderEnabled != 1 || context == null) {
			return;
		}
		// The confirm codes are ordered differently from trackKinderPic: here 2 is confirm-send, 3
		// confirm and 4 confirm-type, whereas for pictures 2 is confirm and 4 is send. Callers
		// must use this method's own numbering.
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_make));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_preview));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_cancel));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_confirm));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_confirm_type));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_video_confirm_send));
			break;
		default:
			break;
		}
	}

	public void trackKinderWord(Context context, int type) {
		// Needs both kinderEnabled and wordMode to be exactly 1. This is the complement of
		// trackKinderPic's wordMode 0 requirement, so one flag setting routes a kinder publish to
		// either word or picture events.
		if (kinderEnabled != 1 || (wordMode != 1) || context == null) {
			return;
		}
		// Codes 0 through 3. Code 3 resolves the generic event_kinder_cancel resource rather than
		// a word-specific one.
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_word_type));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_word_send));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_word_pic));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_cancel));
			break;
		default:
			break;
		}
	}

	public void trackMeitu(Context context, int type) {
		// Gated only on meituMode equal to 1 and a non-null context.
		if (meituMode != 1 || context == null) {
			return;
		}
		// Seven codes, 0 through 6. Cancel is 6 and plain confirm is 3, while 4 and 5 record the
		// next-step and next-step-send actions.
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_choose_meitu));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_take_picture));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_preview));
			break;
		case 6:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_cancel));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_confirm_next_step));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_confirm_next_step_send));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_meitu_confirm));
			break;
		default:
			break;
		}
	}

	public void trackParentManage(Context context, int type) {
		if (context != null) {
			// Nine codes, 0 through 8, each emit one event; any other code is dropped. There is no
			// flag gate here, only the context check.
			switch (type) {
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_add));
				break;
			case 2:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_add_confirm));
				break;
			case 3:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_delete));
				break;
			case 5:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_delete_confirm_done));
				break;
			case 6:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_delete_confirm_done_cancle));
				break;
			case 7:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_delete_confirm_done_confirm));
				break;
			case 4:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_delete_confirm));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange));
				break;
			case 8:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_parent_mange_kinder));
				break;
			default:
				break;
			}
		}
	}

	public void trackNewMessage(Context context, int type) {
		if (context != null) {
			// Code 1 emits the detail event and 0 the delete event.
			switch (type) {
			case 1:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_new_msg_detail));
				break;
			case 0:
				UmengUtils.trackEventSafely(context, context.getString(R.string.event_new_msg_delete));
				break;
			default:
				break;
			}
		}
	}

	public void trackDetailShare(Context context, int type) {
		// Returns early unless detailShareEnabled is exactly 1 and the context is non-null. The
		// gate covers all twelve codes, including like, reply and big-picture view, which are
		// suppressed along with the share codes when the flag is off.
		if (detailShareEnabled != 1 || context == null) {
			return;
		}
		// Codes 0 and 1 open and confirm sharing. Codes 2 through 5 name the share target, 6
		// through 10 are other detail actions, and 11 is the kinder entry.
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share_confirm));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share_confirm_wechat));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share_confirm_moments));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share_confirm_qq));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_share_confirm_qqzone));
			break;
		case 6:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_look_big_pic));
			break;
		case 7:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_like));
			break;
		case 8:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_reply));
			break;
		case 9:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_more));
			break;
		case 10:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_more_delete));
			break;
		case 11:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_detail_kinder));
			break;
		default:
			break;
		}
	}

	public void trackChatDetail(Context context, int type) {
		if (context != null) {
			// Codes 0 through 11, with no flag gate. Code 8 (add) sits between the avatar and
			// more-menu codes in numbering, and code 11 emits the news-list event rather than a
			// chat_detail one.
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail));
					break;
				case 8:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_add));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_avatar));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more_detail));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more_delete));
					break;
				case 5:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more_black));
					break;
				case 6:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_voice));
					break;
				case 7:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_emoticon));
					break;
				case 9:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more_pic));
					break;
				case 10:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_chat_detail_more_take_pic));
					break;
				case 11:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_news_list));
					break;
			default:
				break;
			}
		}
	}

	public void trackContacts(Context context, int type) {
		if (context != null) {
			// Codes 0 through 10 each emit one event. 0 is the generic cancel and 2 the search
			// cancel, so the two cancel events are distinguished only by the code the caller
			// passes.
			switch (type) {
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_search_cancel));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_search));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_teacher));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent));
					break;
				case 5:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent_class));
					break;
				case 6:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent_class_parent));
					break;
				case 7:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent_class_parent_chat));
					break;
				case 8:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent_class_parent_back_back));
					break;
				case 9:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_parent_class_parent_back_parent));
					break;
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_cancel));
					break;
				case 10:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_contacts_follower));
					break;
				default:
					break;
				}
		}
	}

	public void trackDataPage(Context context, int type) {
		if (context != null) {
			// Codes 0 through 5, each mapped to one data-page action; any other code is ignored.
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_back));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_follow));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_phone_number));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_free_call));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_post));
					break;
				case 5:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_data_send_msg));
					break;
				default:
					break;
			}
		}
	}

	public void trackMeClick(Context context, int type) {
		if (context != null) {
			// Nine codes, 0 through 8, one per entry on the "me" page. Code 4 opens the integral
			// section, whose own actions are recorded by trackIntegral, and 6 opens the community,
			// recorded by trackMeCommunity.
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_avatar));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_edit));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_free_call));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_teacher_ranking));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_integral));
					break;
				case 5:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_timeline));
					break;
				case 6:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community));
					break;
				case 7:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_help));
					break;
				case 8:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_system));
					break;
				default:
					break;
			}
		}
	}

	public void trackIntegral(Context context, int type) {
		if (context != null) {
			// Codes 0 through 3 record the total, about, daily and history views of the integral
			// section.
			switch (type) {
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_integral_history));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_integral_everyday));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_integral_about));
					break;
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_integral_total));
					break;
				default:
					break;
			}
		}
	}

	public void trackMeCommunity(Context context, int type) {
		if (context != null) {
			// Codes 0 through 5. Code 5 (essence) is numbered after the write actions 2 through 4,
			// not beside the entry and history codes.
			switch (type) {
				case 0:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_entry));
					break;
				case 1:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_history));
					break;
				case 5:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_essence));
					break;
				case 2:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_write));
					break;
				case 3:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_write_pic));
					break;
				case 4:
					UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_write_video));
					break;
				default:
					break;
			}
		}
	}

	public void trackHomepageDetailShare(Context context, int type) {
		// Returns early unless homepageShareEnabled is exactly 1. Eleven codes, 0 through 10,
		// follow: 0 and 1 open and confirm, 2 through 8 are share targets or other routes, and 9
		// and 10 share into a class and confirm that.
		if (homepageShareEnabled != 1 || context == null) {
			return;
		}
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_qq));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_qqzone));
			break;
		case 9:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_class));
			break;
		case 10:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_class_confirm));
			break;
		case 7:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_link));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_moments));
			break;
		case 8:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_other));
			break;
		case 6:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_sina));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_wechat));
			break;
		default:
			break;
		}
	}

	public void trackHomepageDetailMore(Context context, int type) {
		// Returns early unless homepageMoreEnabled is exactly 1. Codes 0 through 2 cover the more
		// menu, and 3 through 6 the reply flow, where 6 is the send.
		if (homepageMoreEnabled != 1 || context == null) {
			return;
		}
		switch (type) {
		case 0:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_more));
			break;
		case 1:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_more_report));
			break;
		case 2:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_more_cancel));
			break;
		case 3:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_reply));
			break;
		case 5:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_reply_emotions));
			break;
		case 4:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_reply_pic));
			break;
		case 6:
			UmengUtils.trackEventSafely(context, context.getString(R.string.event_me_community_homepage_detail_reply_send));
			break;
		default:
			break;
		}
	}

	public void trackCommunityDuration(Context context, int type, CommunityDurationEvent communityDurationEvent) {
		// This method has no context check, and for types 1 and 2 it reads startTime, endTime and
		// map from the event. So context and communityDurationEvent must be non-null for those two
		// types; any other type returns without touching either. The start and end values are
		// passed unchanged to UmengUtils.trackDurationWithMapSafely, and context is used only to
		// resolve the event name.
		switch (type) {
		case 1:
			UmengUtils.trackDurationWithMapSafely(context.getString(R.string.event_me_community_post_detail), communityDurationEvent.startTime,
					communityDurationEvent.endTime, communityDurationEvent.map);
			break;
		case 2:
			UmengUtils.trackDurationWithMapSafely(context.getString(R.string.event_me_community_audio_play), communityDurationEvent.startTime,
					communityDurationEvent.endTime, communityDurationEvent.map);
			break;
		default:
			break;
		}
	}


	/**
	 * Counts an analytics event named by a string resource (Umeng and the app's own tracker).
	 */
	public static void onEvent(Context context, int eventResId) {
		// A null context records nothing. The resource id is not validated, so getString runs on
		// whatever id is passed.
		if (context != null) {
			UmengUtils.trackEventSafely(context, context.getString(eventResId));
		}
	}

	public static void onEvent(Context context, String eventId) {
		// A null or empty event id is skipped, because TextUtils.isEmpty treats both as empty.
		if (context != null && !TextUtils.isEmpty(eventId)) {
			UmengUtils.trackEventSafely(context, eventId);
		}
	}

	public static void onEvent(Context context, int eventResId, Map<String, String> attributes) {
		if (context != null) {
			// Resolves the id and hands off to the String overload, so the empty-name check and
			// the attribute handling below apply here too.
			onEvent(context, context.getString(eventResId), attributes);
		}
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		if (context != null && !TextUtils.isEmpty(eventId)) {
			// A null attribute map becomes a new empty HashMap. A non-null one is copied into a
			// new HashMap, so later changes to the caller's map do not reach the map passed on.
			UmengUtils.trackEventWithMapSafely(context, eventId,
					attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes));
		}
	}

	/**
	 * Start and end of a page (a tab of the home frame), paired by name, for page durations.
	 */
	public static void onPageStart(String pageName) {
		// Any Throwable from MobclickAgent.onPageStart is caught and logged as a warning through
		// AppLogger, so a failure in the analytics library never propagates to the calling screen.
		try {
			MobclickAgent.onPageStart(pageName);
		} catch (Throwable e) {
			AppLogger.logWarn("onPageStart", e);
		}
	}

	public static void onPageEnd(String pageName) {
		// Caught and logged like onPageStart. The name should be the one passed to the matching
		// onPageStart, since the two calls are paired by name.
		try {
			MobclickAgent.onPageEnd(pageName);
		} catch (Throwable e) {
			AppLogger.logWarn("onPageEnd", e);
		}
	}
}
