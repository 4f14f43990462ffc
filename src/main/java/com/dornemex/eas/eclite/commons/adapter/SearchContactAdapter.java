/*
 * Binds contact search results into a sectioned list for picking people. Results arrive through
 * appendData, which merges and sorts them. bindItem then reads each row's neighbours to decide
 * whether a section title goes above the row and a "more" footer below it. A tap reports the
 * person to the PersonSelectListener unless blocked: by lockedIds when selectMode is on, otherwise
 * by disabledIds, and the same lists choose the row's check icon. Call setKeyword before rows are
 * bound, since the keyword drives highlighting and job-title matching.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;
import com.galvonex.ui.common.IndexItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchContactAdapter extends CommonListAdapter {

	PersonSelectListener listener;
	/**
	 * Ids shown as checked; the caller's list is held, not copied, so its changes show at the next
	 * bind. Only person.id is matched against it, not the external id.
	 */
	List<String> checkedIds;
	public boolean selectMode = false;
	/**
	 * Used only when selectMode is off; may stay null, which blocks no one.
	 */
	List<String> disabledIds;
	/**
	 * Used only when selectMode is on; filled by addLockedPersons.
	 */
	private List<String> lockedIds = new ArrayList<String>();
	private String keyword;

	public SearchContactAdapter(Context context, List<String> checkedIds, PersonSelectListener listener) {
		super(context, R.layout.fag_xtperson_contacts_select_item);
		this.checkedIds = checkedIds;
		this.listener = listener;
	}


	/**
	 * Shows or hides the "more" footer at the end of a row's root layout. type false shows it,
	 * reusing the last child when that is already the footer, otherwise inflating one and
	 * appending it. type true only hides an existing footer. Since rows are recycled, an added
	 * footer stays in the layout and later binds just toggle it.
	 */
	private void updateFooter(final LinearLayout parent,final SearchInfo searchInfo,boolean type, int footerStringId) {
		if(!type) {
			View v = parent.getChildAt(parent.getChildCount() - 1);
			if(v.getId()==R.id.common_item_footer_more) {
				((TextView) v.findViewById(R.id.common_item_footer_more_tips)).setText(footerStringId);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onFooterMoreClick(searchInfo);
					}
				});
			} else {
                v = LayoutInflater.from(context).inflate(R.layout.fag_common_item_footer_more,null);
                ((TextView) v.findViewById(R.id.common_item_footer_more_tips)).setText(footerStringId);
                parent.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFooterMoreClick(searchInfo);
                    }
                });
            }
        } else {
			View v = parent.getChildAt(parent.getChildCount() - 1);
			if(v.getId()==R.id.common_item_footer_more) {
				v.setVisibility(View.GONE);
			}
		}
	}

    private void onFooterMoreClick(SearchInfo searchInfo){
        if(searchInfo == null){
            return;
        }
        listener.onSearchTypeMore(searchInfo.searchType);
    }

	/**
	 * Binds one result row, returning early when the result or its person is null.
	 */
	protected void bindItem(final SearchInfo searchInfo, View content, int position) {
		if (searchInfo == null||searchInfo.person==null) {
			return;
		}
		final SearchInfo previous;
		final SearchInfo next;
		// Neighbours decide the layout: a title goes above the first row and above any row whose
		// searchType differs from the one before, and the footer check at the end uses the next
		// row.
		if (position>0) {
			previous = getSearchInfo(position-1);
		} else {
			previous = null;
		}
		if (position < getCount()-1) {
			next = getSearchInfo(position+1);
		} else {
			next = null;
		}
		// The holder is cached in the view tag so recycled rows skip the findViewById lookups.
		ItemViewHolder holder = (ItemViewHolder) content.getTag();
		if(holder==null) {
			holder = new ItemViewHolder();
			holder.contactItem = (CommonListItem) content.findViewById(R.id.common_list_item);
			holder.contactInfoHolder = holder.contactItem.getContactInfoHolder();
			holder.titleItem = (CommonListItem) content.findViewById(R.id.title_item);
			holder.titleHolder = holder.titleItem.getSmallTitleHolder();
			holder.titleDivider = content.findViewById(R.id.title_divideline);
			holder.itemRoot = (LinearLayout) content.findViewById(R.id.item_root);
			content.setTag(holder);
		}
		// Reset on every bind; the divider is shown only between two sections, never above the
		// first title.
		holder.titleDivider.setVisibility(View.GONE);
		if(previous==null){
			holder.titleItem.setVisibility(View.VISIBLE);
			switch (searchInfo.searchType) {
			case SearchInfo.SEARCHTYPE_CONTACT:
				holder.titleHolder.setTitle(context.getString(R.string.ext_459));
				break;
			case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
				holder.titleHolder.setTitle(context.getString(R.string.search_cooperation_text));
				break;
			case SearchInfo.SEARCHTYPE_EXT_PERSON:
				holder.titleHolder.setTitle(context.getString(R.string.ext_460));
				break;
			}
		}else if(previous.searchType!=searchInfo.searchType) {
			switch (searchInfo.searchType) {
			case SearchInfo.SEARCHTYPE_CONTACT:
				holder.titleHolder.setTitle(context.getString(R.string.ext_459));
				break;
			case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
				holder.titleHolder.setTitle(context.getString(R.string.search_cooperation_text));
				break;
			case SearchInfo.SEARCHTYPE_EXT_PERSON:
				holder.titleHolder.setTitle(context.getString(R.string.ext_460));
				break;
			}
			holder.titleItem.setVisibility(View.VISIBLE);
			holder.titleDivider.setVisibility(View.VISIBLE);
		}else {
			holder.titleItem.setVisibility(View.GONE);
		}
		String photoUrl = ImageLoaderUtils.appendSpecParam(searchInfo.person.photoUrl, 180);
		holder.contactInfoHolder.loadPeopleAvatar(photoUrl, searchInfo.person.workStatus);
		holder.contactItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener!=null) {
					if(selectMode){
						// A person is blocked when either its id or its external id is in the
						// list, and then the tap does nothing.
						if(lockedIds!=null&&lockedIds.size()>0&&(lockedIds.contains(searchInfo.person.id)||lockedIds.contains(searchInfo.person.getPersonExtId(searchInfo.person)))){
							return;
						}
					} else {
						if(disabledIds!=null&&disabledIds.size()>0&&(disabledIds.contains(searchInfo.person.id)||disabledIds.contains(searchInfo.person.getPersonExtId(searchInfo.person)))){
							return;
						}
					}
					listener.onPersonSelected(searchInfo.person.id, searchInfo.person, 2, true, 0);
				}
			}
		});
		holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
		if(searchInfo.person.isExtPerson()){
			// Each non-empty field overwrites the previous second line, so company name beats job
			// title, which beats department; with department and company set and no job title, the
			// company is shown.
			if(!StringUtils2.isEmpty(searchInfo.person.department)){
				holder.contactInfoHolder.setSecondLineTextOrEmpty(searchInfo.person.department);
			}
			if(!StringUtils2.isEmpty(searchInfo.person.jobTitle)){
				holder.contactInfoHolder.setSecondLineTextOrEmpty(searchInfo.person.jobTitle);
			}
			if(!StringUtils2.isEmpty(searchInfo.person.company_name)){
				holder.contactInfoHolder.setSecondLineTextOrEmpty(searchInfo.person.company_name);
			}
			if(StringUtils2.isEmpty(searchInfo.person.department)&&StringUtils2.isEmpty(searchInfo.person.jobTitle)&&StringUtils2.isEmpty(searchInfo.person.company_name)){
				holder.contactInfoHolder.setSecondLineTextOrEmpty(context.getString(R.string.ext_210));
			}
		}else{
			String jobTitle = searchInfo.person.jobTitle;
			String department = searchInfo.person.department;
			StringBuilder jobTitleAndDepartment = new StringBuilder();
			if (!TextUtils.isEmpty(department)) {
				jobTitleAndDepartment.append(department);
			}
			// The job title is added only when it contains the keyword: department "Sales", title
			// "Engineer" and keyword "Eng" give "Sales/Engineer", while keyword "Li" gives
			// "Sales". A null keyword makes contains throw when the title is non-empty.
			if (!TextUtils.isEmpty(jobTitle) && jobTitle.contains(keyword)) {
				jobTitleAndDepartment.append(jobTitleAndDepartment.length() == 0 ? jobTitle : "/" + jobTitle);
			}
			if (jobTitleAndDepartment.length() == 0) {
				jobTitleAndDepartment.append(ResourceUtils.getString2(R.string.ext_210));
			}
			holder.contactInfoHolder.setSecondLineText(TextUtil
					.highlightText(jobTitleAndDepartment.toString(),
									keyword,
									context.getResources().getColor(R.color.high_text_color)));
		}
		holder.contactInfoHolder.setFirstLineText(TextUtil.highlightText(searchInfo.person.name,keyword,context.getResources().getColor(R.color.high_text_color)));
		if(searchInfo.person.isExtPerson()){
			holder.contactInfoHolder.setFirstLineDrawableRes(R.drawable.contact_tip_wai_label);
		}else{
			holder.contactInfoHolder.clearFirstLineDrawables();
		}

		holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
		// Same blocking rules as the tap handler: a blocked person gets the disabled icon,
		// otherwise the icon follows checkedIds.
		if(selectMode){
			if(lockedIds!=null&&lockedIds.size()>0&&(lockedIds.contains(searchInfo.person.id)||lockedIds.contains(searchInfo.person.getPersonExtId(searchInfo.person)))){
				holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
			} else {
				if(checkedIds.contains(searchInfo.person.id)){
					holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
				} else {
					holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
				}
			}
		} else {
			if(disabledIds!=null&&disabledIds.size()>0&&(disabledIds.contains(searchInfo.person.id)||disabledIds.contains(searchInfo.person.getPersonExtId(searchInfo.person)))){
				holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
			} else {
				if(checkedIds.contains(searchInfo.person.id)){
					holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
				} else {
					holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
				}
			}
		}
		// The footer shows only on the last row of a section whose results reached the limit;
		// every other row hides any footer left from an earlier bind.
		if (searchInfo.ifNextUpToLimit) {
			if(next==null||next.searchType!=searchInfo.searchType) {
				updateFooter(holder.itemRoot, searchInfo, false, R.string.search_common_tips_footer);
			} else {
				updateFooter(holder.itemRoot, searchInfo, true, R.string.search_common_tips_footer);
			}
		} else {
			updateFooter(holder.itemRoot, searchInfo, true, R.string.search_common_tips_footer);
		}
	}

	@Override
	protected void bindItem(Object element, View content, int position) {
		SearchInfo searchInfo = (SearchInfo)element;
		bindItem(searchInfo,content,position);
	}

	/**
	 * Ids are added only if selectMode is already on, so call setSelectMode(true) first;
	 * duplicates are not filtered.
	 */
	public void addLockedPersons(List<PersonDetail> persons) {
		if(selectMode){
			if(persons!=null&&persons.size()>0){
				for(PersonDetail person:persons){
					this.lockedIds.add(person.id);
				}
			}
		}
	}


    public void setDisabledIds(List<String> disabledIds){
        this.disabledIds = disabledIds;
    }


    public void setSelectMode(boolean selectMode){
		this.selectMode = selectMode;
	}
	@Override
	public Object getItem(int position) {
		return getSearchInfo(position);
	}

	public SearchInfo getSearchInfo(int position) {
		return (SearchInfo) super.getItem(position);
	}

	/**
	 * Adds and re-sorts under mLock by SearchInfo's natural order. Titles and footers are placed
	 * by comparing neighbours, so this order decides where sections start and end. Pass isNotify
	 * false to batch several appends before one refresh.
	 */
	public void appendData(List<SearchInfo> searchInfos,boolean isNotify){
		synchronized (mLock) {
			dataList.addAll(searchInfos);
			Collections.sort(dataList);
			if(isNotify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Empties the results before a new search.
	 */
	public void reset() {
		clear();
	}

	public void setKeyword(String value) {
		keyword = value;
	}

	/**
	 * Views of one row, looked up once and kept in the row's tag.
	 */
	class ItemViewHolder{
		CommonListItem contactItem;
		ContactInfoHolder contactInfoHolder;
		CommonListItem titleItem;
        IndexItemHolder titleHolder;
		View titleDivider;
		LinearLayout itemRoot;
	}

	/**
	 * onSearchTypeMore comes from a section footer with that section's searchType;
	 * onPersonSelected comes from a tap on an unblocked row.
	 */
	public interface PersonSelectListener {
        void  onSearchTypeMore(int searchType);
		public void onPersonSelected(String oId, PersonDetail person, int status, boolean completed, int msgBox);
	}

}
