/*
 * Supplies the loading footer at the bottom of the user profile list. onCreateViewHolder inflates
 * the footer layout into a FooterViewHolder, and onBindViewHolder casts the item to EmptyUserInfo.
 * Binding sets nothing, so the footer's content comes entirely from its layout.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.xtuserinfo.model.EmptyUserInfo;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：底部加载提示的 View Provider
 */
public class XTUserInfoLoadingFooterViewProvider extends ItemViewProvider {
    private Context context;

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView valueText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.footer_value);
        }
    }

    public XTUserInfoLoadingFooterViewProvider(Context context){
        this.context = context;
    }

    protected FooterViewHolder createFooterHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.xtuserinfo_loading_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindFooter((FooterViewHolder) holder, (EmptyUserInfo) item);
    }

    /**
     * Left empty, so valueText keeps whatever text the inflated layout defines. Nothing is read
     * from the EmptyUserInfo item here.
     */
    protected void bindFooter(FooterViewHolder holder, EmptyUserInfo info) {}

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createFooterHolder(inflater, parent);
    }
}
