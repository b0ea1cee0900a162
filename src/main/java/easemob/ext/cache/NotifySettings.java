/*
 * Reads and writes notification on/off switches and a stored name in the "saveInfo"
 * SharedPreferences file. getInstance has to be called before any setter, because it creates the
 * shared editor the setters write through. Each setter commits right away.
 */
package easemob.ext.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifySettings {
	private static NotifySettings instance;

	private static SharedPreferences.Editor editor ;
	private static SharedPreferences prefs ;
	public static final String PREFS_NAME = "saveInfo";
	
	private NotifySettings(Context context){
		// The prefs field is static and set only when the first instance is built, so contexts
		// passed to later getInstance calls are not used to open the file.
		prefs = context.getSharedPreferences(PREFS_NAME, 0);
	}
	
	private String notificationKey = "shared_key_setting_notification" ;//通知
	private String soundKey = "shared_key_setting_sound" ;//声音
	private String vibrateKey = "shared_key_setting_vibrate";//震动
	private String speakerKey = "shared_key_setting_speaker" ;//扬声器
	private String classKey = "shared_key_setting_class" ; //班级
	private String chatKey = "shared_key_setting_chat";//聊天
	private String socialKey = "shared_key_setting_social"; //社交
	
	public static NotifySettings getInstance(Context context){
        if (instance == null) {
            instance = new NotifySettings(context);
        }
        // A fresh editor is fetched on each getInstance call and replaces the static one; setters
        // use the editor from the latest call.
        editor = prefs.edit();
        return instance ;
	}
	
	public void setNotification(boolean fullNoti){
        editor.putBoolean(notificationKey, fullNoti);
        // commit writes synchronously on the calling thread, and its success result is ignored
        // here.
        editor.commit();
	}
	
	public boolean isNotification(){
        return prefs.getBoolean(notificationKey, true);
	}
	
	public void setSound(boolean isSound){
        editor.putBoolean(soundKey, isSound);
        editor.commit();
	}
	public boolean isSound(){
        return prefs.getBoolean(soundKey, true);
	}
	
	public void setVibrate(boolean isVibrate){
        editor.putBoolean(vibrateKey, isVibrate);
        editor.commit();
	}
	public boolean isVibrate(){
        return prefs.getBoolean(vibrateKey, true);
	}
	
	public void setSpeaker(boolean isSpeaker){
        editor.putBoolean(speakerKey, isSpeaker);
        editor.commit();
	}
	
	public boolean isSpeaker(){
        return prefs.getBoolean(speakerKey, true);
	}
	
	public void setClass(boolean isClass){
        editor.putBoolean(classKey, isClass);
        editor.commit();
	}
	
	public boolean isClass(){
        // Defaults to false when unset, unlike notification, sound, vibrate and speaker, which
        // default to true.
        return prefs.getBoolean(classKey,false);
	}
	
	public void setChat(boolean isChat){
        editor.putBoolean(chatKey, isChat);
        editor.commit();
	}
	
	public boolean isChat(){
        return prefs.getBoolean(chatKey,false);
	}
	
	public void setSocial(boolean isSocial){
        editor.putBoolean(socialKey, isSocial);
        editor.commit();
	}
	
	public boolean isSocial(){
        return prefs.getBoolean(socialKey,false);
	}

    public void setGlobalName(String globalName) {
        // Uses the literal key "globalName" rather than one of the key fields above.
        editor.putString("globalName", globalName);
        editor.commit();
    }

    public String getGlobalName() {
        return prefs.getString("globalName", "");
    }

}
