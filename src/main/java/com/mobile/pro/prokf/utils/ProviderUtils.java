/*
 * Reads the phone-number rows of the contacts provider into Contancts beans, normalizing each
 * number and loading the owning contact's photo bytes with a second lookup per row. Everything
 * runs synchronously on the calling thread, and one photo stream is opened for every number row.
 */
package com.mobile.pro.prokf.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mobile.pro.prokf.bean.Contancts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录（需要 READ_CONTACTS 权限）
 */
public class ProviderUtils {

    /**
     * One entry per phone number, with the contact's name and photo; a contact with two numbers
     * gives two entries. The index letter (booklable) is left for the caller.
     */
    public static List<Contancts> queryContancts(Context context) {
        List<Contancts> list = new ArrayList<Contancts>();
        ContentResolver resolver = context.getContentResolver();
        // The column order in the projection fixes the indices 0, 1 and 2 read below. Null
        // selection and sort order return every phone row in the provider's default order.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor gives an empty list, not null.
        if (cursor == null)
            return list;
        try {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                Contancts contancts = new Contancts();
                contancts.setName(cursor.getString(1));
                String number = cursor.getString(2);
                // 去掉号码中的空格和横线
                contancts.setPhonenumber(number == null ? "" : number.replace(" ", "").replace("-", ""));
                // The photo is read again for each number of the same contact, so two numbers mean
                // two copies of the same bytes.
                contancts.setPhoto(readPhoto(resolver, contactId));
                list.add(contancts);
            }
        } finally {
            // The finally block closes the cursor even if reading a photo throws.
            cursor.close();
        }
        return list;
    }

    private static byte[] readPhoto(ContentResolver resolver, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // openContactPhotoInputStream returns null when the contact has no photo, and this
        // overload gives the thumbnail.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read failure yields null, the same as no photo, so callers cannot tell the two
            // apart.
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
