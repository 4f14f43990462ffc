package com.melvenix.android.ui.adapter;

import android.widget.ListView;

public class ListViewUtils
{
	/**
	 * 设置ListView的选中位置
	 * 
	 * @param listView
	 *            目标列表
	 * @param position
	 *            选中列表项所在位置
	 */
	public static void setListSelection(final ListView listView,
			final int position)
	{
			// The position is passed straight through to setSelection.
			listView.setSelection(position);
	}
}
