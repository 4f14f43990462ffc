/*
 * Describes one open-mode choice as a Parcelable: its OpenMode value, a display title and an icon
 * resource. getDefaultOpenModeList builds the fixed choices, YZJ_OWN first and LOCAL second, and
 * resolves their titles through ResourceUtils.getString2 at call time. The Parcel constructor
 * reads the mode, icon and title in the same order writeToParcel writes them.
 */
package com.galvonex.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.res.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FEOModeData implements IProguardKeeper, Parcelable {
	private int openMode;
	private int typeIconRes;
	private String title;

	private FEOModeData(Parcel in) {
		openMode = in.readInt();
		typeIconRes = in.readInt();
		title = in.readString();
	}

	/**
	 * Stores only the int value of the OpenMode and not the enum, so setOpenMode can later set any
	 * int.
	 */
	private FEOModeData(OpenMode openMode, String title, int typeIconRes) {
		this.openMode = openMode.getValue();
		this.title = title;
		this.typeIconRes = typeIconRes;
	}

	/**
	 * A new list is built on each call, so a caller may change it without affecting later calls.
	 */
	public static List<FEOModeData> getDefaultOpenModeList() {
		List<FEOModeData> models = new ArrayList<>();

		FEOModeData yzjModel = new FEOModeData(OpenMode.YZJ_OWN,
				ResourceUtils.getString2(R.string.fe_yzj_file),
				R.drawable.ic_cloudhub_file);
		FEOModeData localModel = new FEOModeData(OpenMode.LOCAL,
				ResourceUtils.getString2(R.string.fe_local_file),
				R.drawable.ic_local_file);

		models.add(yzjModel);
		models.add(localModel);
		return models;
	}

	public int getOpenMode() {
		return openMode;
	}

	public String getTitle() {
		return title;
	}

	public int getTypeIconRes() {
		return typeIconRes;
	}

	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeIconRes(int typeIconRes) {
		this.typeIconRes = typeIconRes;
	}

	public static final Creator<FEOModeData> CREATOR = new Creator<FEOModeData>() {
		@Override
		public FEOModeData createFromParcel(Parcel in) {
			return new FEOModeData(in);
		}

		@Override
		public FEOModeData[] newArray(int size) {
			return new FEOModeData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(openMode);
		parcel.writeInt(typeIconRes);
		parcel.writeString(title);
	}
}
