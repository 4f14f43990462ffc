package com.pelrofen.sdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the business-card recognition SDK's result (renamed vendor SDK, not served): the
 * card's fields as typed items (1 name, 2 e-mail, 3 phone, 4 company, 5 address). The stand-in
 * engine recognises nothing (see {@link BCRSDK}), so none is ever filled.
 */
public class ContactInfo implements Serializable {
    private final ArrayList<ContactItem> items = new ArrayList<>();

    public ArrayList<ContactItem> getItems() {
        return items;
    }

    public static class ContactItem implements Serializable {
        private int type;
        private int subType;
        private String value;

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public String getValue() {
            return value;
        }
    }

    public static class NameItem extends ContactItem {
        private String firstName;
        private String middleName;
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getLastName() {
            return lastName;
        }
    }

    public static class CompanyItem extends ContactItem {
        private String company;
        private String department;
        private String title;

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }
    }
}
