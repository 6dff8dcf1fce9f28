package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands a user's numbers to the system contacts app, as a new contact or added to one the user
 * picks; the result comes back with {@link #saveContactRequestCode}.
 */
public final class ContactSaveUtils {
    public static final int saveContactRequestCode = 1201;
    private static final String[] PHONE_KEYS = {ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};

    private ContactSaveUtils() {
    }

    public static void saveNewContact(Activity activity, String name, Map<String, String> numbers) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        putNumbers(intent, numbers);
        activity.startActivityForResult(intent, saveContactRequestCode);
    }

    public static void saveToExistingContact(Activity activity, Map<String, String> numbers) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        putNumbers(intent, numbers);
        activity.startActivityForResult(intent, saveContactRequestCode);
    }

    /** The system form takes three numbers; the first three of the map go in. */
    private static void putNumbers(Intent intent, Map<String, String> numbers) {
        List<String> list = new ArrayList<>(numbers.values());
        for (int i = 0; i < list.size() && i < PHONE_KEYS.length; i++) {
            intent.putExtra(PHONE_KEYS[i], list.get(i));
        }
    }
}
