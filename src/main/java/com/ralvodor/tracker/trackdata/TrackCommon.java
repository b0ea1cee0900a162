/*
 * Builds a snapshot of account, app, device, network and location fields that a TrackRecord
 * carries beside its events, pages and sessions. The only way to get one is getTrackCommon, whose
 * private constructor fills the fields in one pass. PrefsHelper must be initialised before the
 * stored openid and mobile are read, so that call comes first. Every call builds a new object, so
 * preferences, manifest meta-data and device state are read again each time. toString flattens the
 * fields into one string for logging.
 */
package com.ralvodor.tracker.trackdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.prefs.PrefsHelper;

import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ChannelUtils;
import com.ralvodor.util.ConfigUtil;

public class TrackCommon {
	/** this is user open id. maybe empty string if login not exist */
	public String openid;

	/** mobile number */
	public String mobile;

	/** app name id from meta-data BL_TRACK_APPNAME_ID */
	public String teacher;

	/** umeng APPKEY */
	public String app_key;

	/** APP version */
	public String app_version;

	/** APP name */
	public String app_name;

	/** channel */
	public String channel;

	/** imei. 设备id */
	public String imei;

	/** device brand. 手机品牌 */
	public String brand;

	/** device model. 手机型号 */
	public String device_model;

	/** screen resolution */
	public String resolution;

	public String os;

	/** android os version */
	public String os_version;

	public String carrier;

	/** connection type */
	public String access;

	public String longitude;

	public String latitude;

	public String client_ip;

	public String brand_id;
	public String timestamp;

	/**
	 * Nothing is cached, so each call reflects preferences and device state at that moment.
	 */
	public static TrackCommon getTrackCommon(Context context){
		return new TrackCommon(context);
	}

	@Override
	public String toString() {
		// Each name is glued to its value with no separator, so an openid of abc prints as
		// "openidabc==mobile..."; timestamp is not part of the output.
		return "openid" + openid + "==mobile" + mobile + "==teacher" + teacher + "==app_key" + app_key
				+ "==app_version" + app_version + "==app_name" + app_name + "==channel" + channel + "==imei" + imei
				+ "==brand" + brand + "==device" + device_model + "==resolution" + resolution + "==os" + os
				+ "==os_version" + os_version + "==carrier" + carrier + "==access" + access + "==longitude"
				+ longitude + "==latitude" + latitude + "==client_ip" + client_ip + "==brand_id" + brand_id;
	}

	private TrackCommon(Context context){
		// Must run before the two reads below; empty strings are passed as the defaults for
		// missing keys.
		PrefsHelper.init(context);
		openid = PrefsHelper.getString("openid", "");
		mobile = PrefsHelper.getString("mobile", "");
		AppLogger.logWarn(String.format("openid=%s, mobile=%s", openid, mobile));
		// The integer meta-data value is turned into text by concatenation, so 7 becomes "7".
		teacher = ConfigUtil.getMetaInt(context, "BL_TRACK_APPNAME_ID")+"";
		app_key = ConfigUtil.getMetaString(context, "UMENG_APPKEY");

		app_version = ConfigUtil.getVersionName(context);
		// Any failure while loading the application label is swallowed, leaving app_name null.
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = context.getApplicationInfo();
			app_name = info.loadLabel(pm).toString();
		} catch (Throwable ignored) {
		}

		// The UMENG_CHANNEL meta-data value is passed to ChannelUtils as the fallback channel.
		channel = ChannelUtils.getChannelOrDefault(context, ConfigUtil.getMetaString(context, "UMENG_CHANNEL"));

		imei = DeviceInfo.getStableDeviceId(context);
		brand = DeviceInfo.getBrand();
		device_model = DeviceInfo.getModel();
		resolution = DeviceInfo.getScreenResolution(context);
		os = DeviceInfo.getOsName();
		os_version = DeviceInfo.getOsVersion();
		carrier = DeviceInfo.getCarrierName(context);
		access = DeviceInfo.getNetworkTypeName(context);

		longitude = DeviceInfo.getLongitude(context);
		latitude = DeviceInfo.getLatitude(context);
		client_ip = DeviceInfo.getIpAddress2(context);
		// brand_id is chosen from the static ChannelNames.channel, not the channel field set
		// above: "hongying" gives "29", "yojo" gives "31", and anything else, including null,
		// gives "0".
		if("hongying".equals(ChannelNames.channel)){
			brand_id="29";	
		} else if ("yojo".equals(ChannelNames.channel)){

			brand_id="31";	
		}else{
			brand_id = "0";
		}

	}

}
