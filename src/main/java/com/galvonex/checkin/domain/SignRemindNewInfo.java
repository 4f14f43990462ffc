/*
 * Stores a check-in reminder: its ID, time, a seven-bit weekday mask, on and cancel flags, and a
 * smart-workday flag that overrides the mask. Instances come from JSON in a cursor's "json" column
 * through Gson, or from a Parcel, whose read order in the private constructor must match
 * writeToParcel exactly. getWeekMarks and isContainDay both read the mask through DAY_INTS, where
 * bit 0 is Sunday and bit 6 is Saturday.
 */
package com.galvonex.checkin.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.BaseEntity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.request.IProguardKeeper;

/**
 * 智能提醒实体类
 */
public class SignRemindNewInfo extends BaseEntity implements Parcelable, IProguardKeeper {
    /**
     * Weekday bits are indexed from Sunday (0) to Saturday (6); 127 sets all seven bits, and 62 =
     * 2+4+8+16+32 sets Monday to Friday.
     */
    public static final int[] DAY_INTS = new int[]{1, 2, 4, 8, 16, 32, 64};
    public static final int EVERY_DAY = 127;
    public static final int WORK_DAY = 62;
    private final static int REMIND_SUNDAY = 1, REMIND_MONDAY = 2,
            REMIND_TUEDAY = 4, REMIND_WENDAY = 8,
            REMIND_TURDAY = 16, REMIND_FRIDAY = 32,
            REMIND_STADAY = 64;
    /**
     * These labels are looked up once, when the class is initialised, and then kept.
     */
    private final static String SUNDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_sunday),
            MONDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_monday),
            TUEDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_tuesday),
            WENDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_wednesday),
            TURDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_thursday),
            FRIDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_friday),
            STADAY_STR = ResourceUtils.getString2(R.string.checkin_remind_saturday),
            WORKDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_working_day),
            EVERYDAY_STR = ResourceUtils.getString2(R.string.checkin_remind_every_day);

    private final static String[] DAY_STRS = new String[]{
            SUNDAY_STR, MONDAY_STR, TUEDAY_STR, WENDAY_STR, TURDAY_STR, FRIDAY_STR, STADAY_STR
    };

    private String remindTime, id;

    private boolean remind, isCancel, smartWorkDay;
    /**
     * Kept alongside remind: setRemind writes both, and isRemind() reports true if either is set,
     * but equals and hashCode ignore this field.
     */
    @Deprecated
    private boolean isRemind;

    private int remindWeekDate;

    public SignRemindNewInfo() {
    }

    private SignRemindNewInfo(Parcel in) {
        id = in.readString();
        remindTime = in.readString();
        remindWeekDate = in.readInt();
        remind = in.readByte() != 0;
        isCancel = in.readByte() != 0;
        smartWorkDay = in.readByte() != 0;
        isRemind = in.readByte() != 0;
    }

    public static SignRemindNewInfo fromCursor(Cursor cursor) {
        int jsonIndex = cursor.getColumnIndex("json");
        // The whole entity is rebuilt from the JSON text in that column, so fields absent from the
        // JSON keep their default values.
        String json = cursor.getString(jsonIndex);
        SignRemindNewInfo remindInfo = GsonHolder.getDefaultGson()
                .fromJson(json, SignRemindNewInfo.class);
        return remindInfo;
    }

    public static final Creator<SignRemindNewInfo> CREATOR = new Creator<SignRemindNewInfo>() {
        @Override
        public SignRemindNewInfo createFromParcel(Parcel in) {
            return new SignRemindNewInfo(in);
        }

        @Override
        public SignRemindNewInfo[] newArray(int size) {
            return new SignRemindNewInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public int getRemindWeekDate() {
        return remindWeekDate;
    }

    public String getWeekMarks() {
        // Order matters: the smart-workday flag wins over the mask, then a full mask gives the
        // every-day label. An empty mask returns an empty string before the loop, which would
        // otherwise end in substring(0, -1).
        if (smartWorkDay) {
            return WORKDAY_STR;
        }

        if (EVERY_DAY == remindWeekDate) {
            return EVERYDAY_STR;
        }

        if (remindWeekDate == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Example: mask 10 (2|8) appends the Monday and Wednesday labels, each followed by a
            // full-width comma, and the final substring drops the trailing comma.
            if ((remindWeekDate & DAY_INTS[i]) > 0) {
                sb.append(DAY_STRS[i]).append("，");
            }
        }
        String str = sb.toString();
        return str.substring(0, str.length() - 1);
    }

    public boolean isCancle() {
        return isCancel;
    }

    public boolean isContainDay(int dayOfWeek) {
        // dayOfWeek runs 1 = Sunday to 7 = Saturday; other values throw
        // ArrayIndexOutOfBoundsException. A smart-workday reminder covers Monday to Friday.
        return ((smartWorkDay ? WORK_DAY : remindWeekDate) & DAY_INTS[dayOfWeek-1]) > 0;
    }

    public boolean isRemind() {
        return isRemind || remind;
    }

    public boolean isSmartWorkDay() {
        return smartWorkDay;
    }

    public void setCancel(boolean canncel) {
        this.isCancel = canncel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
        // Both fields are written so the deprecated flag never disagrees with remind after a set.
        this.isRemind = remind;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindWeekDate(int remindWeekDate) {
        this.remindWeekDate = remindWeekDate;
    }

    /**
     * 星期几字符串，每个字符取值范围：'1'~'7'
     */
    public void setRemindWeekDate(String remindWeekDates) {
        // Each character '1' to '7' maps to bit index char - '1'; for "246" the mask becomes
        // 2|8|32 = 42, meaning Monday, Wednesday and Friday. An empty string leaves 0, a repeated
        // digit just sets the same bit again, and any other character throws
        // ArrayIndexOutOfBoundsException.
        remindWeekDate = 0;
        int length = remindWeekDates.length();
        for (int i = 0; i < length; i++) {
            int index = remindWeekDates.charAt(i) - '1';
            remindWeekDate |= DAY_INTS[index];
        }
    }

    public void setSmartWorkDay(boolean smartWorkDay) {
        this.smartWorkDay = smartWorkDay;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on id and remindTime directly, and equals does the same, so both must be
        // non-null or a NullPointerException follows.
        int result = id.hashCode();
        result = 31 * result + remindTime.hashCode();
        result = 31 * result + remindWeekDate;
        result = 31 * result + (remind ? 1 : 0);
        result = 31 * result + (isCancel ? 1 : 0);
        result = 31 * result + (smartWorkDay ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SignRemindNewInfo that = (SignRemindNewInfo) o;

        if (remindWeekDate != that.remindWeekDate) return false;
        if (remind != that.remind) return false;
        if (isCancel != that.isCancel) return false;
        if (smartWorkDay != that.smartWorkDay) return false;
        if (!id.equals(that.id)) return false;
        return remindTime.equals(that.remindTime);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the read order of the Parcel constructor, so adding or moving a
        // field requires changing both together.
        dest.writeString(id);
        dest.writeString(remindTime);
        dest.writeInt(remindWeekDate);
        dest.writeByte((byte) (remind ? 1 : 0));
        dest.writeByte((byte) (isCancel ? 1 : 0));
        dest.writeByte((byte) (smartWorkDay ? 1 : 0));
        dest.writeByte((byte) (isRemind ? 1 : 0));
    }
}
