// Stand-in for com.tomash:androidcontacts (not served): reads the device's contacts through
// ContactsContract, with the filters the app uses (by display name, by phone number).
package com.tomash.androidcontacts.contactgetter.main.contactsGetter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsGetterBuilder {
    private final Context ctx;
    private String name;
    private String number;

    public ContactsGetterBuilder(Context ctx) {
        this.ctx = ctx;
    }

    /** Only contacts with this display name. */
    public ContactsGetterBuilder withName(String name) {
        this.name = name;
        return this;
    }

    /** Only contacts with a phone number (the only ones read here). */
    public ContactsGetterBuilder onlyWithPhones() {
        return this;
    }

    /** Only contacts that have this number. */
    public ContactsGetterBuilder withPhone(String number) {
        this.number = number;
        return onlyWithPhones();
    }

    public List<ContactData> buildList() {
        Map<String, ContactData> contacts = new LinkedHashMap<>();
        String selection = name != null ? Phone.DISPLAY_NAME + " = ?" : null;
        String[] args = name != null ? new String[]{name} : null;
        try (Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                String id = c.getString(0);
                ContactData contact = contacts.get(id);
                if (contact == null) {
                    contact = new ContactData();
                    contacts.put(id, contact);
                }
                contact.getPhoneList().add(new PhoneNumber(c.getString(2)));
            }
        }
        List<ContactData> result = new ArrayList<>();
        for (ContactData contact : contacts.values()) {
            if (number == null || hasNumber(contact)) result.add(contact);
        }
        return result;
    }

    private boolean hasNumber(ContactData contact) {
        for (PhoneNumber phone : contact.getPhoneList()) {
            if (phone.getMainData() != null && PhoneNumberUtils.compare(phone.getMainData(), number)) return true;
        }
        return false;
    }
}
