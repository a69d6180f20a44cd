// Stand-in for com.tomash:androidcontacts (not served): one phone number of a contact.
package com.tomash.androidcontacts.contactgetter.entity;

public class PhoneNumber {
    private final String mainData;

    public PhoneNumber(String mainData) {
        this.mainData = mainData;
    }

    /** The number as the contact stores it. */
    public String getMainData() {
        return mainData;
    }
}
