/*
 * Reads every phone entry from the device contacts provider and returns them as a list of name and
 * number pairs. The single static query method owns its cursor and closes it in a finally block
 * whenever one was opened. It reports any failure as null rather than a partial list: a missing
 * resolver, a null cursor or an exception. Callers must therefore treat null as an error and an
 * empty list as no contacts.
 */
package com.pack.web.component.general;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pack.web.basic.beans.IBean;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {
    public static List<ContactInfo> queryContactPhoneNumber(Context context) {
        String[] PHONE_NUMBER_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        // Going through the application context means the resolver does not depend on the caller's
        // own context.
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        if (cr == null) {
            return null;
        }

        List<ContactInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_NUMBER_PROJECTION, null, null, null);

            if (cursor == null) {
                return null;
            }

            // One entry is added per phone row, so a contact with two numbers appears twice under
            // the same name.
            while (cursor.moveToNext()) {
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String name = cursor.getString(nameFieldColumnIndex);
                String number = cursor.getString(numberFieldColumnIndex);
                list.add(new ContactInfo(name, number));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Marked as an IBean and handed unchanged into the component result under the contacts key.
     */
    static class ContactInfo implements IBean {
        public String name;
        public String phone;

        ContactInfo(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }
}
