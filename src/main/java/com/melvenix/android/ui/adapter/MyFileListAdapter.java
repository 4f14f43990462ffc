/*
 * Binds a list of file and folder records to list rows, reusing each inflated row through a holder
 * kept in the view's tag. Folder rows show name, upload date and time, an arrow and a fixed icon;
 * file rows show an icon chosen from the extension, a formatted size, the owner when present and,
 * in select mode, a checkbox. Tapping a checkbox toggles that row's position in a shared list,
 * which getView reads to redraw the checked state and callers read through getSelectedPositions.
 * The divider's left margin depends on whether a checkbox is shown.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class MyFileListAdapter extends BaseAdapter {
	/**
	 * Read on every getCount and getView call, so changes to this list show on the next redraw of
	 * the rows.
	 */
	public List<KdFileInfo> fileInfos;
	private LayoutInflater mInflater;
	private Context ctx;
	private boolean selectMode;
	
	// 文件夹显示的默认图标
	private int getDefaultIcon() {
		return R.drawable.doc_tip_file;
	}
	/**
	 * Positions are kept as decimal strings, e.g. row 3 is stored as "3"; contains and remove
	 * compare by String equality, so entries must be built with String.valueOf.
	 */
	private List<String> selectedPositions = new ArrayList();
	
	public List<String> getSelectedPositions() {
		return selectedPositions;
	}
	
	public MyFileListAdapter(Context ctx, List<KdFileInfo> fileInfos, boolean selectMode) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.fileInfos = fileInfos;
		this.selectMode = selectMode;
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		// A new row is inflated without a parent, and its holder is attached with setTag so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.v8_fag_xtshare_file_item,
					null);
			holder = new FileViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
			// A recycled row may still show the arrow from an earlier folder row, so it is hidden
			// before binding.
			holder.contactHolder.setArrowVisibility(View.GONE);
		}
		KdFileInfo fi = fileInfos.get(position);
		if (fi.isFolder()) {
			holder.contactHolder.setTitle(fi.getFileName());
			// The upload date must be a numeric string; a null or non-numeric value makes
			// Long.parseLong throw NumberFormatException out of getView.
			holder.contactHolder.setDateText(DateUtil.formatDateSlash(Long.parseLong(fi
					.getUploadDate())));
			holder.contactHolder.setTimeText(DateUtil.formatTimeShort(Long.parseLong(fi
					.getUploadDate())));
			holder.contactHolder.setCheckBoxVisibility(View.GONE);
			holder.updateDivider(true,false);
			holder.contactHolder.setArrowVisibility(View.VISIBLE);
			holder.contactHolder.setIconResource(getDefaultIcon());
			holder.contactHolder.setFileSizeVisibility(View.GONE);
		} else {
			holder.contactHolder.setTitle(fi.getFileName());
			if (selectMode == true) {
				holder.contactHolder.setCheckBoxVisibility(View.VISIBLE);
				// The checkbox is reset to unchecked first so a recycled row drops any earlier
				// row's check; the selectedPositions test further down then re-checks it if this
				// position is selected.
				holder.contactHolder.setCheckBoxImage(R.drawable.file_select_uncheck);
				holder.contactHolder.setCheckBoxChecked(false);
				// Passing true for the second argument picks the narrower 54dp left margin so the
				// divider lines up past the checkbox.
				holder.updateDivider(true,true);
			} else {
				holder.contactHolder.setCheckBoxVisibility(View.GONE);
				holder.updateDivider(true,false);
			}
			holder.contactHolder.setArrowVisibility(View.GONE);
			holder.contactHolder.setIconResource(ImageUitls.computeMode(fi
					.getFileExt(), false));
			holder.contactHolder.setFileSizeVisibility(View.VISIBLE);
			holder.contactHolder.setFileSizeText(StringUtils2.formatFileSize(String
					.valueOf(fi.getFileLength())));
			holder.contactHolder.setDateText(DateUtil.formatDateSlash(Long
					.parseLong(fi.getUploadDate())));
			holder.contactHolder.setTimeText(DateUtil.formatTimeShort(Long.parseLong(fi.getUploadDate())));
			// The owner line is hidden whenever StringUtils2.isBlank reports the name blank.
			if (!StringUtils2.isBlank(fi.getOwnerName())) {
				holder.contactHolder.setOwnerText(fi.getOwnerName());
				holder.contactHolder.setOwnerVisibility(View.VISIBLE);
			} else {
				holder.contactHolder.setOwnerVisibility(View.GONE);
			}
			if (selectedPositions.contains(String.valueOf(position))) {
				holder.contactHolder.setCheckBoxImage(R.drawable.file_select_check);
				holder.contactHolder.setCheckBoxChecked(true);
			}
			
		}
		// The captured final position is toggled: a null or false tag on the clicked view means
		// unchecked, so the position is added, and a true tag removes it; the image and tag are
		// then flipped. Example: the first tap on row 2 adds "2", shows the check image and sets
		// the tag to true, and a second tap removes "2".
		holder.contactHolder.setCheckBoxClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				boolean checked = false;
				if(tag!=null){
					checked=(Boolean)tag;
				}
				List<String> sPos = selectedPositions;
				String checkPosition = String.valueOf(position);
				if(!checked){
					sPos.add(checkPosition);
				}else{
					sPos.remove(checkPosition);
				}
				ImageView img=(ImageView)v;
				img.setImageResource(checked?R.drawable.file_select_uncheck:R.drawable.file_select_check);
				img.setTag(!checked);
			}
		});
		int lastPosition = fileInfos.size()-1;
		// This runs after updateDivider, so the last row ends with its divider hidden.
		if (position == lastPosition) {
			holder.dividerView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public class FileViewHolder{
		public CommonListItem commonListItem;
		public View dividerView;
		public ContactInfoHolder contactHolder;
		
		public FileViewHolder(View rootView) {
			commonListItem=(CommonListItem) rootView.findViewById(R.id.common_list_item);
			contactHolder=this.commonListItem.getContactInfoHolder();
			dividerView = rootView.findViewById(R.id.line_divider);
		}
		
		/**
		 * Returns early when the layout has no divider view; when the divider is hidden, its
		 * margins and height are left unchanged.
		 */
		public void updateDivider(boolean showDivider,boolean isMoreSelect){
			if(dividerView==null){
				return;
			}
			dividerView.setVisibility(showDivider?View.VISIBLE:View.GONE);
			if(!showDivider){
				return;
			}
			int paddingLeft=dividerView.getContext().getResources().getDimensionPixelSize(isMoreSelect?R.dimen.list_divider_padding_left_54dp:R.dimen.list_divider_padding_left_96base);
			// The cast requires the divider's parent to be a LinearLayout; any other parent makes
			// it throw ClassCastException.
			LinearLayout.LayoutParams margins=(LinearLayout.LayoutParams) dividerView.getLayoutParams();
			margins.setMargins(paddingLeft,0,0,0);
			// The line height is set again on every call, along with the left margin.
			margins.height=dividerView.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);
			dividerView.setLayoutParams(margins);
		}
	}
}
