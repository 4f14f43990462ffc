/*
 * Searches and groups lists of PersonDetail for contact lists. Lookups match on the person id.
 * sortPersonsByLetter writes a sortLetter into each kept contact, and can also fill in pinyin. It
 * then orders the list by pinyin with the '#' group last, or, in "B" mode, labels every contact
 * with one group name. getSortLetters then reads those sortLetter values to build the letter
 * index.
 */
package com.melvenix.android.util;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSelectController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonDetailUtils {

    /**
     * 集合中是否包含该用户
     */
    public static boolean containsPerson(PersonDetail person, List<PersonDetail> personDetails) {
        // Matches by id only. An empty id on the searched person gives false, and list entries
        // with an empty id never match.
        if (person != null && personDetails != null && !personDetails.isEmpty()) {
            String personId = person.id;
            if (StringUtils2.isEmpty(personId)) return false;
            PersonDetail detail;
            for (int i = 0; i < personDetails.size(); i++) {
                detail = personDetails.get(i);
                String _id = detail.id;
                if (!StringUtils2.isEmpty(_id) && _id.equals(personId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching as containsPerson, but returns the first matching position, or -1.
     */
    public static int indexOfPerson(PersonDetail person, List<PersonDetail> personDetails) {
        if (person != null && personDetails != null && !personDetails.isEmpty()) {
            String personId = person.id;
            if (StringUtils2.isEmpty(personId)) return -1;
            PersonDetail detail;
            for (int i = 0; i < personDetails.size(); i++) {
                detail = personDetails.get(i);
                String _id = detail.id;
                if (!StringUtils2.isEmpty(_id) && _id.equals(personId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Any letter other than "B" selects the alphabetical mode, so "A" is just one such value.
     */
    public static List<PersonDetail> getLetterGroups(List<PersonDetail> list) {
        return sortPersons(list, "A");
    }

    /**
     * Collects the distinct non-empty sortLetter values in list order and keeps only
     * single-character ones. Letters B, A, B, # give "BA#", and a longer group label is dropped.
     * The sortLetter values must already be set, for example by sortPersonsByLetter. Returns ""
     * for a null or empty list.
     */
    public static String getSortLetters(List<PersonDetail> list) {
        if (list != null && list.size() > 0) {
            List<String> tempLetterList = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < list.size(); x++) {

                if (!StringUtils2.isEmpty(list.get(x).sortLetter)) {
                    if (!tempLetterList.contains(list.get(x).sortLetter)) {
                        tempLetterList.add(list.get(x).sortLetter);
                    }
                }
            }
            if (!tempLetterList.isEmpty()) {
                for (int i = 0; i < tempLetterList.size(); i++) {
                    if (!StringUtils2.isBlank(tempLetterList.get(i)) && tempLetterList.get(i).length() == 1) {
                        sb.append(tempLetterList.get(i));
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static List<PersonDetail> sortPersonsByLetter(List<PersonDetail> list,
                                                         String letter, boolean needSort) {
        // Returns null for a null or empty list. Null entries and contacts for which
        // isInBlacklist1 is true are left out. The contacts that are kept are changed in place,
        // not copied.
        if (list != null && list.size() > 0) {
            List<PersonDetail> contactList = new ArrayList<PersonDetail>();
            for (int i = 0; i < list.size(); i++) {
                PersonDetail contact = list.get(i);
                String sortKey = null;
                if (contact != null) {

                    if (!PersonSelectController.isInBlacklist1(contact)) {
                        // In "B" mode every contact gets the contact_general_contact string as its
                        // sortLetter, and the list keeps its input order with no sort.
                        if (!letter.equals("B")) {//普通栏目排序
                            // 汉字转换成拼音
                            if (!StringUtils2.isEmpty(contact.pinyin)) {
                                // The first pinyin character, upper-cased, becomes the group if it
                                // is A-Z; anything else goes to '#'. Pinyin "zhang" gives "Z", and
                                // "1abc" gives "#".
                                sortKey = contact.pinyin.substring(0, 1)
                                        .toUpperCase();
                                if (sortKey.matches("[A-Z]")) {
                                    contact.sortLetter = sortKey;
                                } else {
                                    contact.sortLetter = "#";
                                }
                            } else if (!StringUtils2.isEmpty(contact.name)) {
                                // The pinyin built from the name is stored back on the contact, so
                                // later sorting and searching reuse it.
                                contact.pinyin = PinyinUtils.toPinyin(contact.name);
                                sortKey = contact.pinyin.substring(0, 1)
                                        .toUpperCase();
                                if (sortKey.matches("[A-Z]")) {
                                    contact.sortLetter = sortKey;
                                } else {
                                    contact.sortLetter = "#";
                                }
                            } else {
                                contact.sortLetter = "#";
                            }
                        } else {
                            sortKey = ResourceUtils
                                    .getString2(R.string.contact_general_contact);
                            contact.sortLetter = sortKey;
                        }
                        contactList.add(contact);
                    }
                }
            }
            // Contacts with a letter sort ahead of '#' ones. Otherwise the full lowercase pinyin
            // strings decide the order, so "li" comes before "wang", both across and within
            // groups.
            if (!letter.equals("B") && contactList.size() >= 0) {
                /**
                 * 排序#放在最后
                 */
                Collections.sort(contactList, new Comparator<PersonDetail>() {
                    @Override
                    public int compare(PersonDetail l, PersonDetail r) {

                        // Every contact kept above has a non-empty sortLetter, so this branch does
                        // not apply to lists built by this method.
                        if (StringUtils2.isEmpty(r.sortLetter)|| StringUtils2.isEmpty(l.sortLetter)) {
                            return -1;
                        }
                        if (l.sortLetter.equals("#") && r.sortLetter.equals("#")) {
                            return 0;
                        } else if (r.sortLetter.equals("#")) {
                            return -1;
                        } else if (l.sortLetter.equals("#")) {
                            return 1;
                        }

                        if (r == null || l == null) {
                            return -1;
                        } else {
                            // A left-hand contact without pinyin gets it from its name before the
                            // comparison.
                            if (StringUtils2.isEmpty(l.pinyin)) {
                                l.pinyin = PinyinUtils.toPinyin(l.name);
                            }
                            if (StringUtils2.isEmpty(r.pinyin)) {
                                if (!r.pinyin.equals(r.name)) {

                                }
                            }
                            return l.pinyin.toLowerCase().compareTo(r.pinyin.toLowerCase());
                        }
                    }
                });
            }
            return contactList;
        }
        return null;
    }

    /**
     * Passes needSort as false; the letter argument alone picks the mode.
     */
    public static List<PersonDetail> sortPersons(List<PersonDetail> list, String letter) {
        return sortPersonsByLetter(list, letter, false);
    }

}
