/*
 * Holds the options for one file-picking session (preferred open mode, single-select flag,
 * selection limit and a fromJS flag) and lets them travel between Android components as a
 * Parcelable. The private Parcel constructor and writeToParcel must handle the four fields in the
 * same order, with each boolean stored as one byte.
 */
package com.galvonex.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.request.IProguardKeeper;

public class FEConfig implements IProguardKeeper, Parcelable {

	private int openPriorMode;
	private boolean selectOne;
	private int maxSelectCount;
	private boolean fromJS;


	public FEConfig() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing only one side
	 * shifts every later value.
	 */
	private FEConfig(Parcel in) {
		openPriorMode = in.readInt();
		selectOne = in.readByte() != 0;
		maxSelectCount = in.readInt();
		fromJS = in.readByte() != 0;
	}

	/**
	 * A bare new FEConfig() leaves maxSelectCount at 0 and fromJS false. This instead sets
	 * multi-select with up to 9 items and the YZJ_OWN open mode.
	 */
	public static FEConfig getDefault() {
		FEConfig config = new FEConfig();
		config.setSelectOne(false);
		config.setMaxSelectCount(9);
		config.setOpenPriorMode(OpenMode.YZJ_OWN.getValue());
		return config;
	}

	public int getMaxSelectCount() {
		return maxSelectCount;
	}

	public int getOpenPriorMode() {
		return openPriorMode;
	}

	public boolean isFromJS() {
		return fromJS;
	}

	public boolean isSelectOne() {
		return selectOne;
	}

	public void setFromJS(boolean fromJS) {
		this.fromJS = fromJS;
	}

	public void setMaxSelectCount(int maxSelectCount) {
		this.maxSelectCount = maxSelectCount;
	}

	public void setOpenPriorMode(int openPriorMode) {
		this.openPriorMode = openPriorMode;
	}

	public void setSelectOne(boolean selectOne) {
		this.selectOne = selectOne;
	}

	public static final Creator<FEConfig> CREATOR = new Creator<FEConfig>() {
		@Override
		public FEConfig createFromParcel(Parcel in) {
			return new FEConfig(in);
		}

		@Override
		public FEConfig[] newArray(int size) {
			return new FEConfig[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(openPriorMode);
		parcel.writeByte((byte) (selectOne ? 1 : 0));
		parcel.writeInt(maxSelectCount);
		parcel.writeByte((byte) (fromJS ? 1 : 0));
	}
}
