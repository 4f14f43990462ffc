/*
 * Carries the attributes of one file or folder for passing between Android components as a
 * Parcelable: id, name, path, date, size, directory flag, suffix, open mode, type, source name and
 * entry count. Its natural order, through compareTo and compareByName, is by file name ignoring
 * case. writeToParcel and the private Parcel constructor handle all eleven fields in one fixed
 * order. Adding a field therefore means changing both methods at the same position.
 */
package com.galvonex.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FileBean implements Parcelable, Comparable {
	private String fileId;

	private String fileName;

	private String filePath;

	private long date;

	private long fileSize;

	private boolean directory;

	private String suffix;

	private int openMode;

	private int fileType;

	/**
	 * Public, so it can be set directly as well as through setSourceName. It is parcelled like the
	 * private fields.
	 */
	public String sourceName;
	/** Entries of a folder. */
	private int fileCount;

	public FileBean() {
	}

	private FileBean(Parcel in) {
		fileId = in.readString();
		fileName = in.readString();
		filePath = in.readString();
		date = in.readLong();
		fileSize = in.readLong();
		directory = in.readByte() != 0;
		suffix = in.readString();
		openMode = in.readInt();
		fileType = in.readInt();
		sourceName = in.readString();
		fileCount = in.readInt();
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	/**
	 * Lower-cases both names before comparing, so "b.txt" sorts after "A.txt" because a < b.
	 * Returns 0 when the other bean is null or either name is empty, so such beans count as equal
	 * to every other bean.
	 */
	public int compareByName(FileBean fileBean) {
		int result = 0;
		if (fileBean != null
				&& !TextUtils.isEmpty(fileBean.getFileName())
				&& !TextUtils.isEmpty(getFileName()))
			result = getFileName().toLowerCase().compareTo(fileBean.getFileName().toLowerCase());
		return result;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public int compareTo(Object o) {
		// Casts without checking, so a non-FileBean argument throws ClassCastException. A null
		// argument passes the cast and yields 0.
		return compareByName((FileBean) o);
	}

	public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
		@Override
		public FileBean createFromParcel(Parcel in) {
			return new FileBean(in);
		}

		@Override
		public FileBean[] newArray(int size) {
			return new FileBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public long getDate() {
		return date;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSuffix() {
		return suffix;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(fileId);
		parcel.writeString(fileName);
		parcel.writeString(filePath);
		parcel.writeLong(date);
		parcel.writeLong(fileSize);
		parcel.writeByte((byte) (directory ? 1 : 0));
		parcel.writeString(suffix);
		parcel.writeInt(openMode);
		parcel.writeInt(fileType);
		parcel.writeString(sourceName);
		parcel.writeInt(fileCount);
	}
}
