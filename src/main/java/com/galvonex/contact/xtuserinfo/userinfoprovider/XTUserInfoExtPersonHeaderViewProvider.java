package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.xtuserinfo.model.PersonInfoHolder;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：外部好友的头部（头像、姓名、公司）的 View Provider.
 */
public class XTUserInfoExtPersonHeaderViewProvider extends ItemViewProvider<PersonInfoHolder, XTUserInfoExtPersonHeaderViewProvider.HeaderHolder> {
    private final Context context;

    public XTUserInfoExtPersonHeaderViewProvider(Context context) {
        this.context = context;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView company;

        HeaderHolder(LinearLayout root, ImageView avatar, TextView name, TextView company) {
            super(root);
            this.avatar = avatar;
            this.name = name;
            this.company = company;
        }
    }

    @Override
    protected HeaderHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Context ctx = parent.getContext();
        int size = (int) (64 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(0, size / 4, 0, size / 4);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(ctx);
        root.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(ctx);
        name.setTextSize(18);
        root.addView(name);
        TextView company = new TextView(ctx);
        root.addView(company);
        return new HeaderHolder(root, avatar, name, company);
    }

    @Override
    protected void onBindViewHolder(HeaderHolder holder, PersonInfoHolder item) {
        PersonDetail person = item.getPersonDetail();
        if (person == null) {
            return;
        }
        ImageLoaderUtils.displayImage(context, person.getPhotoUrl(), holder.avatar, R.drawable.no_photo);
        holder.name.setText(person.name);
        holder.company.setText(person.company_name);
    }
}
