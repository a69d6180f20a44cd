// Stand-in for com.tomash:androidcontacts (not served): one contact with its phone numbers.
package com.tomash.androidcontacts.contactgetter.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactData {
    private final List<PhoneNumber> phoneList = new ArrayList<>();

    public List<PhoneNumber> getPhoneList() {
        return phoneList;
    }
}
