/*
 * Maps each help item class to the provider that inflates and binds its row, and passes the
 * Activity on to QuestionProvider for opening answers. Every item class placed in the list needs
 * its own register call here.
 */
package com.galvonex.cast.help.adapter;

import android.app.Activity;

import com.galvonex.cast.help.bean.QuestionHelpItem;
import com.galvonex.cast.help.bean.TitleHelpItem;
import com.galvonex.cast.help.bean.UseHelpItem;

import java.util.List;

import yzj.multitype.MultiTypeAdapter;

public class CastHelpAdapter extends MultiTypeAdapter {

    public CastHelpAdapter(List<Object> items, Activity activity) {
        super(items);

        register(QuestionHelpItem.class, new QuestionProvider(activity));
        register(TitleHelpItem.class, new TitleProvider());
        register(UseHelpItem.class, new UseProvider());
    }

}
