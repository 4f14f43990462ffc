/*
 * Holds one announcement's id, title, content, publisher and publish time, and implements
 * Parcelable so it can travel in Intent extras; the detail screen reads it under
 * "announcement_detail". The private Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The publish time is stored as a long and handed out only as a string
 * from TimeFormatter.formatPrettyTime.
 */
package com.galvonex.ui.activity.announcement;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.TimeFormatter;

public class AnnouncementEntity implements Parcelable, IProguardKeeper {

    private String id;

    private String title;
    private String content;

    private String publisher;
    /**
     * Raw stored value; no getter returns it unformatted.
     */
    private long publishTime;

    public AnnouncementEntity() {
    }

    /**
     * Reads id, title, content, publisher, then publishTime, mirroring writeToParcel, so a new
     * field must be added at the same position in both.
     */
    private AnnouncementEntity(Parcel in) {

        this.id = in.readString();

        this.title = in.readString();
        this.content = in.readString();

        this.publisher = in.readString();
        this.publishTime = in.readLong();
    }

    /**
     * Leaves id null, so getId, and the adapter's getLastId for such an entry, return null.
     */
    public AnnouncementEntity(String title, String content, String publisher, long publishTime) {
        this.title = title;
        this.content = content;
        this.publisher = publisher;
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    /**
     * Formats on every call instead of caching the string.
     */
    public String getPublishTime() {
        return TimeFormatter.formatPrettyTime(publishTime);
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);

        dest.writeString(this.title);
        dest.writeString(this.content);

        dest.writeString(this.publisher);
        dest.writeLong(this.publishTime);
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances; createFromParcel and
     * newArray delegate to the helper methods above.
     */
    public static final Parcelable.Creator<AnnouncementEntity> CREATOR = new Parcelable.Creator<AnnouncementEntity>() {
        public AnnouncementEntity createEntity(Parcel in) {
            return new AnnouncementEntity(in);
        }

        public AnnouncementEntity[] createEntityArray(int size) {
            return new AnnouncementEntity[size];
        }

        @Override
        public AnnouncementEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public AnnouncementEntity[] newArray(int size) {
            return createEntityArray(size);
        }
    };
}
