package com.galvonex.contact.domain;

/**
 * A name and phone number to be written into the phone's address book.
 */
public class PhoneContactInfo {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
