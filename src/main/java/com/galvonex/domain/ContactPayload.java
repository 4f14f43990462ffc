/*
 * Models a contact record as lists of name-value items for addresses, emails, names and phones,
 * plus a list of company entries. Each company entry holds company, department and job title as
 * separate items. No field gets a default, so every getter returns null until its setter runs, and
 * nothing checks for empty lists or duplicates. All parts share ContactPayloadItem, so one
 * name-value reader can handle every field.
 */
package com.galvonex.domain;

import java.util.List;

public class ContactPayload {
    private List<ContactPayloadItem> addresses;
    private List<CompanyPayload> companys;
    private List<ContactPayloadItem> emails;
    private List<ContactPayloadItem> names;
    private List<ContactPayloadItem> phones;

    public List<ContactPayloadItem> getAddresses() {
        return this.addresses;
    }

    public List<CompanyPayload> getCompanys() {
        return this.companys;
    }

    public List<ContactPayloadItem> getEmails() {
        return this.emails;
    }

    public List<ContactPayloadItem> getNames() {
        return this.names;
    }

    public List<ContactPayloadItem> getPhones() {
        return this.phones;
    }

    public void setAddresses(List<ContactPayloadItem> addresses) {
        this.addresses = addresses;
    }

    public void setCompanys(List<CompanyPayload> companys) {
        this.companys = companys;
    }

    public void setEmails(List<ContactPayloadItem> emails) {
        this.emails = emails;
    }

    public void setNames(List<ContactPayloadItem> names) {
        this.names = names;
    }

    public void setPhones(List<ContactPayloadItem> phones) {
        this.phones = phones;
    }

    /**
     * Holds the organisational part of a contact: company, department and job title are each their
     * own name-value item, and each may be null independently.
     */
    public static class CompanyPayload {
        private ContactPayloadItem company;
        private ContactPayloadItem department;
        private ContactPayloadItem jobtitle;

        public ContactPayloadItem getCompany() {
            return this.company;
        }

        public ContactPayloadItem getDepartment() {
            return this.department;
        }

        public ContactPayloadItem getJobtitle() {
            return this.jobtitle;
        }

        public void setCompany(ContactPayloadItem company) {
            this.company = company;
        }

        public void setDepartment(ContactPayloadItem department) {
            this.department = department;
        }

        public void setJobtitle(ContactPayloadItem jobtitle) {
            this.jobtitle = jobtitle;
        }
    }

    /**
     * A name paired with a value; each list in ContactPayload and each CompanyPayload field uses
     * this type.
     */
    public static class ContactPayloadItem {
        private String name;
        private String value;

        /**
         * The constructor takes the name before the value, so swapped arguments are stored in the
         * wrong fields without any error.
         */
        public ContactPayloadItem(String name, String value) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
