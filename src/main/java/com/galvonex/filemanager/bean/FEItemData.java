/*
 * Wraps a FileBean as one list row with a check state and an integer item type, and gives rows a
 * sort order. compareItem sorts by item type ascending. Within type 100 it then sorts by file name
 * ignoring case, and within any other type by date with newer rows first. compareTo casts its
 * argument and delegates to compareItem. Parcel support writes the file, check flag and type in a
 * fixed order that the private constructor reads back.
 */
package com.galvonex.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FEItemData implements Parcelable, Comparable {
	private FileBean fileItem;
	private boolean isCheck;
	private int itemType;

	public FEItemData() {
	}

	private FEItemData(Parcel in) {
		fileItem = in.readParcelable(FileBean.class.getClassLoader());
		isCheck = in.readByte() != 0;
		itemType = in.readInt();
	}

	/**
	 * Example: two rows of type 5 with dates 200 and 100 give Long.compare(100, 200) < 0 for the
	 * first row, so the newer row sorts ahead. A null other returns 0. A missing file or an empty
	 * name keeps the type result, which is 0 for equal types.
	 */
	public int compareItem(FEItemData other){
		if (other != null){
			int typeResult = Integer.compare(getItemType(),other.getItemType());
			if (typeResult == 0) {
				if (getItemType() == 100) {
					// same type 100: order by file name, ignoring case
					if (other.getFileItem() != null && getFileItem() != null
							&& !TextUtils.isEmpty(other.getFileItem().getFileName())
							&& !TextUtils.isEmpty(getFileItem().getFileName()))
						typeResult = getFileItem().getFileName().toLowerCase().compareTo(other.getFileItem().getFileName().toLowerCase());
				} else {
					// other types: newest date first
					if (other.getFileItem() != null && getFileItem() != null)
						typeResult = Long.compare(other.getFileItem().getDate(), getFileItem().getDate());
				}
			}
			return typeResult;
		}
		return 0;
	}

	public FileBean getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileBean fileItem) {
		this.fileItem = fileItem;
	}

	@Override
	public int compareTo(Object o) {
		return compareItem((FEItemData) o);
	}

	public static final Creator<FEItemData> CREATOR = new Creator<FEItemData>() {
		@Override
		public FEItemData createFromParcel(Parcel in) {
			return new FEItemData(in);
		}

		@Override
		public FEItemData[] newArray(int size) {
			return new FEItemData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public int getItemType() {
		return itemType;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeParcelable(fileItem,i);
		parcel.writeByte((byte) (isCheck ? 1 : 0));
		parcel.writeInt(itemType);

	}
}
