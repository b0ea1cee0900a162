/*
 * Loads contacts from two content providers into one shared list: first the phone numbers table,
 * then the SIM ADN table. The load runs on a background AsyncTask, keeps only valid entries not
 * already present, sorts them, and hands the list to the callback on the main thread. getInstance
 * keeps one loader but replaces the static resolver with the caller's on every call. loadContacts
 * clears the same list object before each load, so a list received from an earlier load changes
 * with the next one.
 */
package com.ralvodor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralvodor.bean.PhoneContactBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneContactLoader {

    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private Uri iccUri = Uri.parse("content://icc/adn");
    private static ContentResolver resolver;
    private List<PhoneContactBean> contacts = new ArrayList<PhoneContactBean>();

    private static PhoneContactLoader instance;

    /**
     * Column order fixes the indexes read in loadPhoneContacts: 1 name, 2 number, 3 sort key, 4
     * contact id, 5 photo id, 6 lookup key.
     */
    private String[] projection = new String[]{
            "_id", "display_name", "data1", "sort_key", "contact_id",
            "photo_id", "lookup"
    };

    private PhoneContactLoader(Context context) {
    }

    public static PhoneContactLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneContactLoader(context);
        }
        // The resolver is static and is overwritten on every call, so the latest caller's context
        // is used for queries.
        resolver = context.getContentResolver();
        return instance;
    }

    private ContactsCallback callback;

    public void setCallback(ContactsCallback callback) {
        this.callback = callback;
    }


    public void loadContacts() {
        contacts.clear();
        new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                notifyResult(result);
            }

            // Both loads share one try. An exception while reading the phone table skips the SIM
            // load, but sorting and the callback still run with whatever was gathered.
            protected String loadInBackground(Object... params) {
                try {
                    loadPhoneContacts();
                    loadIccContacts();
                } catch (Exception e) {
                    AppLogger.logError("查询出错", e);
                }
                // The order comes from PhoneContactBean's own compareTo.
                Collections.sort(contacts);
                return null;
            }

            // Runs on the main thread through onPostExecute. The result string is always null and
            // is ignored. The callback is read at delivery time, so the most recently set one
            // receives the list.
            protected void notifyResult(String result) {
                if (callback != null) {
                    callback.onContactsLoaded(contacts);
                }
            }
        }.execute();
    }

    private void loadIccContacts() {
        Cursor cursor = resolver.query(iccUri, projection, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            AppLogger.logWarn(Arrays.toString(cursor.getColumnNames()));
            // One buffer is reused for every row, with each column read as a string.
            String[] data = new String[cursor.getColumnCount()];
            while (cursor.moveToNext()) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = cursor.getString(i);
                }
                PhoneContactBean contact = new PhoneContactBean();
                // SIM rows are mapped by position differently from the phone table: 0 is the name,
                // 1 the number, 4 the contact id.
                contact.setDisplayName(data[0]);
                contact.setPhoneNum(data[1]);
                contact.setContactId(data[4]);
                // SIM rows carry no sort key, so one is built from the pinyin of the name.
                contact.setSortKey(PinyinUtil.toPinyin(contact.displayName));
                // Phone contacts are loaded first, so a SIM entry equal to one already loaded is
                // dropped, as judged by the bean's equals.
                if (!contacts.contains(contact) && isValidContact(contact) && isValidPhone(contact.getPhoneNum())) {
                    contacts.add(contact);
                } else {
                    AppLogger.logInfo("未添加数据" + contact);
                }
            }
            cursor.close();
        }
    }

    private boolean isValidContact(PhoneContactBean contact) {
        // Requires a non-empty display name and number.
        return contact != null && !TextUtils.isEmpty(contact.displayName) && !TextUtils.isEmpty(contact.getPhoneNum());
    }

    /**
     * 校验电话号码格式
     */
    private boolean isValidPhone(String phone) {
        // The whole string must match one alternative. "010-1234567" fits the area-code form,
        // "12345" fits the bare 3–11 digit form, and "12" fails all three.
        return phone != null && Pattern.matches("(^(([0\\+]\\d{2,3}-)?(0\\d{2,3})-)?(\\d{7,8})(-(\\d{3,}))?$)|(([0\\+]\\d{2,3}-?)?(\\d{3}-?\\d{4}-?\\d{4}?))|(\\d{3,11})", phone);
    }

    private void loadPhoneContacts() {
        Cursor cursor = resolver.query(phoneUri, projection, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            AppLogger.logWarn(Arrays.toString(cursor.getColumnNames()));
            String[] data = new String[cursor.getColumnCount()];
            while (cursor.moveToNext()) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = cursor.getString(i);
                }
                PhoneContactBean contact = new PhoneContactBean();
                contact.setDisplayName(data[1]);
                contact.setPhoneNum(data[2]);
                contact.setSortKey(data[3]);
                contact.setContactId(data[4]);
                contact.setPhotoId(data[5]);
                contact.setLookUpKey(data[6]);
                // When the provider's sort key equals the display name, it is replaced with the
                // pinyin of that name so sorting works on pinyin.
                if (contact.displayName != null && contact.displayName.equals(contact.sortKey)) {
                    contact.sortKey = PinyinUtil.toPinyin(contact.sortKey);
                }
                // The log text below says duplicate, but invalid names or numbers are logged there
                // too.
                if (!contacts.contains(contact) && isValidContact(contact) && isValidPhone(contact.getPhoneNum())) {
                    contacts.add(contact);
                } else {
                    AppLogger.logInfo("重复数据" + contact);
                }
            }
            cursor.close();
        }
    }

    public interface ContactsCallback {
        void onContactsLoaded(List<PhoneContactBean> contacts);
    }

}
