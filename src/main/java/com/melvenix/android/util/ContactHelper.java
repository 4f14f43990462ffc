/*
 * Reads phone numbers from the Android contacts provider into PhonePeople records, filters and
 * de-duplicates them, and passes them to PhonePeopleDataHelper for storage and upload tracking.
 * loadAllPeople, queryPeople and searchPeople all reach queryContacts, whose rows come back sorted
 * by label and name; the adjacent-only duplicate removal depends on that order. toContactPersons
 * saves people and returns the stored entries not yet uploaded, and uploadContacts marks a list
 * uploaded on a BackgroundTask. One shared instance is kept, bound to the application context.
 */
package com.melvenix.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melvenix.android.dao.PhonePeopleDataHelper;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactHelper {


	private static volatile ContactHelper instance;
	private Context mContext;
	//缓存目录
	private String cachePath = CommonConstants.BASE_PATH + "misc";

	private boolean cancelled = false;
	private AtomicBoolean inProgress = new AtomicBoolean(false);
	private ContactHelper(Context context){
		mContext=context;
	}

	
	/**
	 * A null or empty list, or a null keyword, returns the same list object; otherwise a new list.
	 * Names match as case-insensitive substrings (Li matches Olivia). Numbers match only with
	 * includeNumbers set and a keyword accepted by TextUtil.isDigitsLongerThanThree, and then as a
	 * plain substring of getNumberFixed.
	 */
	public static List<PhonePeople> filterByKeyword(List<PhonePeople> phonePeopleList, String keyword, boolean includeNumbers) {
        if (phonePeopleList == null || phonePeopleList.isEmpty() || keyword == null) {
            return phonePeopleList;
        }

        List<PhonePeople> filteredList = new ArrayList();
        for (PhonePeople phonePeople : phonePeopleList) {
            if ((phonePeople.getName() != null && phonePeople.getName().toLowerCase().contains(keyword.toLowerCase()))
                    || (includeNumbers && TextUtil.isDigitsLongerThanThree(keyword) && phonePeople.getNumberFixed().contains(keyword))) {
                filteredList.add(phonePeople);
            }
        }
        return filteredList;
    }
	
	
	/**
	 * 按名称或号码筛选通讯人员
	 */
	public static List<PhonePeople> filterByKeywordAndNumber(List<PhonePeople> phonePeopleList, String keyword) {
		return filterByKeyword(phonePeopleList, keyword, true);
	}
	
	/**
	 * 剔除重复的通讯人员
	 */
	private List<PhonePeople> removeDuplicates(List<PhonePeople> phonePeopleList) {
		return homoDuplicates(phonePeopleList, false);
	}
	
	/**
	 * 过滤只保留手机那一个，如果有
	 */
	private List<PhonePeople> filterMobileDuplicates(List<PhonePeople> phonePeopleList) {
		return homoDuplicates(phonePeopleList, true);
	}
	
	/**
	 * Walks backwards so that remove(i) never shifts an index still to be visited. Each entry is
	 * compared only with its neighbour at i-1, so duplicates are dropped only when adjacent, which
	 * relies on the sorted query order. Index 0 is only checked for a mobile number when
	 * isFilterMobileDup is set. The list is changed
	 * in place and returned.
	 */
	private List<PhonePeople> homoDuplicates(List<PhonePeople> phonePeopleList, boolean isFilterMobileDup) {
		if (phonePeopleList == null || phonePeopleList.isEmpty()) {
			return phonePeopleList;
		}

		PhonePeople phonePeople;
		PhonePeople previousPhonePeople;
		for (int i = phonePeopleList.size() - 1; i > 0; i--) {
			phonePeople = phonePeopleList.get(i);
			if (phonePeople == null) {
				continue;
			}

			// Mobile mode drops every number isMobileNumber rejects; the other mode drops what
			// isNotMobileNo flags, before the neighbour comparison runs.
			if (isFilterMobileDup) {
				if (!PhonePeople.isMobileNumber(phonePeople.getNumberFixed())) {
					phonePeopleList.remove(i);
					continue;
				}
			} else {
				if (PhonePeople.isNotMobileNo(phonePeople.getNumberFixed())) {
					phonePeopleList.remove(i);
					continue;
				}
			}

			previousPhonePeople = phonePeopleList.get(i - 1);
			if (previousPhonePeople == null) {
				continue;
			}

			if (PhonePeople.isSamePeople(phonePeople, previousPhonePeople)) {
				phonePeopleList.remove(i);
				continue;
			}
		}

		if (isFilterMobileDup && phonePeopleList.get(0) != null
				&& !PhonePeople.isMobileNumber(phonePeopleList.get(0).getNumberFixed())) {
			phonePeopleList.remove(0);
		}

		return phonePeopleList;
	}
	
	
	/**
	 * Double-checked locking on the volatile field builds one instance holding the application
	 * context, so no Activity is retained; contexts passed on later calls are ignored.
	 */
	public static ContactHelper getInstance(Context context){
		if(instance == null){
			synchronized(ContactHelper.class){
				if(instance == null){
					instance = new ContactHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the first character upper-cased if it is A to Z, otherwise #; zhou gives Z, 9am
	 * gives #, and null or empty gives #.
	 */
	private String getSortKey(String sortKeyString) {
		if (sortKeyString != null && sortKeyString.length() > 0) {
			String key = sortKeyString.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (key.matches("[A-Z]")) {
				return key;
			}
		}

		return "#";
	}

	public List<PhonePeople> queryContacts(Context context, String queryString, boolean filterMobile, boolean checkValidNumber) {
        List<PhonePeople> phonePeopleList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(queryString)) {
            // 关键字作为参数传入，不拼接进查询语句
            String pattern = "%" + queryString + "%";
            // When the query passes isDigitsLongerThanThree, the number column data1 is searched
            // too, with the same %query% pattern filling both placeholders.
            if (TextUtil.isDigitsLongerThanThree(queryString)) {
                selection = "display_name like ? or data1 like ?";
                selectionArgs = new String[]{pattern, pattern};
            } else {
                selection = "display_name like ?";
                selectionArgs = new String[]{pattern};
            }
        }
        Cursor cursor = null;
        // filterMobile discards the keyword selection, so every phone row is read whatever
        // queryString holds.
        if (filterMobile) {
            selection = null;
            selectionArgs = null;
        }
        try {
            String[] projection = new String[]{"display_name", "data1", "contact_id", "phonebook_label"};
            // Rows are sorted by phonebook_label with localized collation, then by name. If this
            // throws, the fallback puts sort_key in the same position 3, so getSortKey reads
            // either column. If the fallback fails too, cursor stays null and the list is empty.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, projection[3] + " COLLATE LOCALIZED asc , " + projection[0] + " asc");
        } catch (Exception e) {
            try {
                cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "data1", "contact_id", "sort_key"}, selection, selectionArgs, "sort_key COLLATE LOCALIZED asc , display_name asc");
            } catch (Exception ignored) {
            }
        }
        try {
            if (cursor != null) {
                // Columns follow the projection: 0 name, 1 number, 2 contact id, 3 label. Rows
                // with an empty number are skipped, and with checkValidNumber so are numbers
                // isValidPhoneNumber rejects.
                while (cursor.moveToNext()) {
                    String phoneNumberString = cursor.getString(1);
                    if (!StringUtils2.isEmpty(phoneNumberString)) {
                        if (!checkValidNumber || ImageCaptureUtil.isValidPhoneNumber(phoneNumberString)) {
                            PhonePeople phonePeople = new PhonePeople();
                            phonePeople.setId(cursor.getLong(2) + "");
                            phonePeople.setName(cursor.getString(0));
                            phonePeople.setSort_key(getSortKey(cursor.getString(3)));
                            phonePeople.setNumber(phoneNumberString);
                            phonePeople.setChecked(false);
                            phonePeopleList.add(phonePeople);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway keeps the rows already read, and finally closes the cursor either
            // way.
            Logger.e(e.getMessage());
        } finally {
            StringResolver.closeQuietly(cursor);
        }
        if (filterMobile) {
            return filterMobileDuplicates(phonePeopleList);
        }
        return removeDuplicates(phonePeopleList);
    }

	
	/**
	 * Counts rows in the phone data table, one per number, so a contact with two numbers counts
	 * twice; a null cursor or any exception gives 0.
	 */
	public int getContactCount(){
		Cursor cursor = null; 
		ContentResolver cr = mContext.getContentResolver() ;
		try{
			cursor = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				null,
				null,
				null);
			if(cursor == null){
				return 0 ;
			}
			cursor.moveToFirst();
			return cursor.getCount();
		}catch(Exception ex){
			return 0;
		}finally{
			StringResolver.closeQuietly(cursor);
		}
	}

    /**
     * Queries the contacts table rather than phone rows, so a contact with no number still makes
     * this true.
     */
    public boolean hasContacts(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            StringResolver.closeQuietly(cursor);
        }
    }

    public List<PhonePeople> loadAllPeople(Context context) {
        return queryPeople(context, null);
    }

    private List<PhonePeople> queryPeople(Context context, String queryString) {
        return searchPeople(context, queryString, false);
    }

    public List<PhonePeople> searchPeople(Context context, String queryString, boolean filterMobile) {
        return queryContacts(context, queryString, filterMobile, false);
    }

    public List<ContactPerson> loadAllContactPersons(Context context) {
        return toContactPersons(context, loadAllPeople(context));
    }

    /**
     * A null or empty list skips the save but still returns what the store reports as not
     * uploaded, so results can include people saved by earlier calls.
     */
    public List<ContactPerson> toContactPersons(Context context, List<PhonePeople> phonePeoples) {
        PhonePeopleDataHelper dataHelper = new PhonePeopleDataHelper(context);
        if (!(phonePeoples == null || phonePeoples.isEmpty())) {
            dataHelper.saveAll(phonePeoples);
        }
        return dataHelper.getNotUploaded();
    }

    /**
     * A null or empty list starts nothing. Otherwise the task runs with a null id, and its run
     * step marks contactPersons uploaded through PhonePeopleDataHelper.
     */
    public void uploadContacts(final Context context, final List<ContactPerson> contactPersons) {
        if (contactPersons == null) {
            return;
        }
        if (!contactPersons.isEmpty()) {
            BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
                @Override
                public void onError(Object o, AbsException e) {
                    handleError((String) o, e);
                }

                public void handleError(String id, AbsException e) {
                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((String) o);
                }

                public void handleResult(String data) {
                }

                public void upload(String id) throws AbsException {
                    new PhonePeopleDataHelper(context).markUploaded(contactPersons);
                }

                @Override
                public void run(Object id) throws AbsException {
                    upload((String) id);
                }
            });
        }
    }
}
