/*
 * Feeds the assistant chat list. The constructor registers a provider for each item class. The
 * three RobotApi methods add entries to the shared list or replace them, then tell the
 * RecyclerView what changed. The same list goes to the superclass and is kept in items, so every
 * add or set here changes what the adapter shows. indexMap remembers where each text id was
 * placed, which lets a later sendText update that line in place.
 */
package com.galvonex.assistant.adapter;

import com.galvonex.assistant.adapter.adaptive.SuperCardProvider;
import com.galvonex.assistant.adapter.provider.AnswerTextProvider;
import com.galvonex.assistant.adapter.provider.ClickableTextProvider;
import com.galvonex.assistant.adapter.provider.ErrorRespProvider;
import com.galvonex.assistant.adapter.provider.FlowCardProvider;
import com.galvonex.assistant.adapter.provider.InfoListProvider;
import com.galvonex.assistant.adapter.provider.JumpBtnProvider;
import com.galvonex.assistant.adapter.provider.OrganizationListProvider;
import com.galvonex.assistant.adapter.provider.ReportCardProvider;
import com.galvonex.assistant.adapter.provider.SmartFaqProvider;
import com.galvonex.assistant.adapter.provider.UserInputProvider;
import com.galvonex.assistant.adapter.provider.WelcomeTitleProvider;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.business.RobotApi;
import com.galvonex.assistant.net.items.PlainTextItem;
import com.galvonex.assistant.net.items.PlainTextStubItem;
import com.galvonex.assistant.net.items.VoiceModelBotItem;
import com.galvonex.assistant.net.items.VoiceModelCardItem;
import com.galvonex.assistant.net.items.VoiceModelItem;
import com.galvonex.assistant.net.items.VoiceModelListItem;
import com.galvonex.assistant.net.items.VoiceModelMultiItem;
import com.galvonex.assistant.net.items.VoiceModelQuickItem;
import com.galvonex.assistant.net.items.VoiceModelSingleItem;
import com.galvonex.assistant.net.items.VoiceModelTextItem;
import com.galvonex.assistant.net.items.VoiceResultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yzj.multitype.MultiTypeAdapter;

public class AssistantAdapter extends MultiTypeAdapter implements RobotApi {

    private List<Object> items;
    /**
     * Maps a text id to its position in items. Appends at the end leave these positions valid, and
     * sendCommandSilently bumps each one when it inserts at the top.
     */
    private Map<String, Integer> indexMap = new HashMap<>();

    public AssistantAdapter(List<Object> objList,
                            AssistantUi listener) {
        super(objList);
        this.items = objList;
        // Entries that are plain Strings, which is what sendText writes, get this clickable-text
        // provider.
        register(String.class, new ClickableTextProvider(listener));
        register(com.galvonex.assistant.net.items.VoiceModelAnswerItem.class, new AnswerTextProvider());
        register(VoiceModelBotItem.class, new ReportCardProvider(listener));
        register(VoiceModelMultiItem.class, new OrganizationListProvider(listener));
        register(VoiceModelListItem.class, new FlowCardProvider(listener));
        register(VoiceModelSingleItem.class, new ErrorRespProvider());
        register(VoiceModelTextItem.class, new JumpBtnProvider());
        register(VoiceModelCardItem.class, new InfoListProvider(listener));
        register(PlainTextItem.class, new UserInputProvider());
        register(VoiceModelQuickItem.class, new SmartFaqProvider(listener));

        register(PlainTextStubItem.class, new WelcomeTitleProvider());
        register(VoiceModelItem.class, new SuperCardProvider(listener));
    }

    @Override
    public int sendCommand(VoiceResultItem item) {
        // Appends and returns the new position: with 4 items the command lands at index 4, and 4
        // is returned.
        items.add(item);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    @Override
    public int sendText(String id, String desc, Callback callback) {
        // A known id whose stored position is still inside the list has its text replaced there
        // rather than getting a new row.
        if (indexMap.containsKey(id)) {
            int index = indexMap.get(id);
            if (index >= 0 && index < items.size()) {
                items.set(index, desc);
                notifyItemChanged(index);
                return index;
            }
        }

        // The id is new or its position is out of range, so record the index the text is about to
        // take, which is the current size (3 for a three-item list).
        indexMap.put(id, items.size());
        if (callback != null) {
            // The callback runs before the text is added, and only on this append path, never when
            // an existing line is replaced.
            callback.onFinished();
        }
        items.add(desc);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    @Override
    public int sendCommandSilently(VoiceResultItem item) {
        items.add(0, item);
        for (Map.Entry<String, Integer> entry : indexMap.entrySet()) {
            // Every stored text moved down one slot, so each id's position goes up by one: an id
            // at 3 now points to 4.
            entry.setValue(entry.getValue() + 1);
        }
        notifyItemInserted(0);
        // Every row's position shifted, so the whole list is rebound; the returned position is
        // always 0.
        notifyItemRangeChanged(0, items.size());
        return 0;
    }
}
