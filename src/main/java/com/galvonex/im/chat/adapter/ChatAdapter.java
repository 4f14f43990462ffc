/*
 * Drives a RecyclerView of chat messages by handing view creation and binding to ItemProvider
 * objects found by message class. getItemViewType looks up the provider index for an item's class
 * and shifts it by 1000 to encode the left or right side. getProvider reverses that shift, returns
 * the provider and sets its direction for that lookup. onCreateViewHolder and both bind methods go
 * through getProvider, so all lookups key on the encoded view type, and the MsgViewContext from
 * setDataSource goes to each full bind.
 */
package com.galvonex.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.adapter.data.MsgViewContext;

import java.util.List;

import yzj.multitype.ItemFlattener;
import yzj.multitype.ProviderNotFoundException;

/**
 * 同一消息类型在左右布局中作为不同的ItemViewType处理。
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ProviderRegistry, ItemFlattener {
    /**
     * Provider indices must stay below 1000, or a centred item's view type would decode as a
     * right-side one.
     */
    private static final int typeOffset = 1000;
    protected List<RecMessageItem> items;
    private ProviderRegistry providerRegistry;
    private ItemFlattener typeMapper;

    protected LayoutInflater inflater;

    private MsgViewContext dataSource = new MsgViewContext();

    public ChatAdapter(List<RecMessageItem> items) {
        this(items, new DefaultProviderRegistry(), null);
    }

    public ChatAdapter(List<RecMessageItem> items, ProviderRegistry registry, ItemFlattener mapper) {
        this.items = items;
        this.providerRegistry = registry;
        // Only RecMessageItem values map to their own class; any other value maps to null.
        this.typeMapper = new ItemFlattener() {
            @Override
            public Class flattenClass(Object item) {
                return item instanceof RecMessageItem ? item.getClass() : null;
            }

            @Override
            public Object flattenItem(Object value) {
                return value instanceof RecMessageItem ? value : null;
            }
        };
    }

    @Override
    public int indexOfProvider(Class<?> classes) throws ProviderNotFoundException {
        // A negative index means no provider matched, so an unregistered class fails here, inside
        // getItemViewType, rather than later.
        int index = providerRegistry.indexOfProvider(classes);
        if (index < 0) {
            throw new ProviderNotFoundException(classes);
        }
        return index;
    }

    public void setDataSource(MsgViewContext source) {
        dataSource = source;
    }

    @Override
    public void registerProvider(Class<?> classes, ItemProvider provider) {
        providerRegistry.registerProvider(classes, provider);
    }

    Class getItemClass(Object item) {
        return typeMapper != null ? typeMapper.flattenClass(item) : flattenClass(item);
    }

    Object getItemValue(Object item) {
        return typeMapper != null ? typeMapper.flattenItem(item) : flattenItem(item);
    }

    @Override
    public Class flattenClass(Object item) {
        return item.getClass();
    }

    @Override
    public Object flattenItem(Object value) {
        return value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a class at index 3 yields 3 when centred, -997 on the left and 1003 on the
        // right.
        RecMessageItem item = items.get(position);
        //复写这里，返回值为 Item 类型
        int viewType = indexOfProvider(getItemClass(item));
        //居中显示的消息没有左右布局区分
        if (item.isMiddle) {
            return viewType;
        }
        //左侧显示减去偏移，右侧显示加上偏移
        return item.isLeftShow() ? viewType - typeOffset : viewType + typeOffset;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecMessageItem item = items.get(position);
        // A full bind passes the flattened value and the current dataSource, while the payload
        // path below passes the raw item and no dataSource.
        getProvider(getItemViewType(position)).bindViewHolder(holder, getItemValue(item), dataSource);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            RecMessageItem item = items.get(position);
            if (item == null) {
                return;
            }

            // Only the first payload is used, and a null first payload leaves the holder
            // unchanged.
            Object payload = payloads.get(0);
            if (payload != null) {
                getProvider(getItemViewType(position)).bindPayload(holder, item, position, payload);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        //复写这里，createViewHolder 由Provider托管
        ItemProvider provider = getProvider(viewType);
        // Providers receive the adapter here, so their getAdapter returns null until they have
        // created a holder.
        provider.adapter = this;
        // direction was just set by getProvider and must be read before another lookup changes it,
        // since one provider instance serves all three directions.
        return provider.createViewHolder(inflater, parent, provider.direction);
    }

    /**
     * 返回消息类型标记对象
     *
     * @param viewType 消息类型标记值
     * @return 消息位移在左在右的消息类型
     */
    @Override
    public ItemProvider getProvider(int viewType) {
        int direction = 0;
        // Decoding example: 1003 gives index 3 with direction 1, -997 gives index 3 with direction
        // -1, and 3 gives index 3 with direction 0.
        if (viewType >= typeOffset) {
            viewType -= typeOffset;
            direction = 1;
        } else if (viewType < 0) {
            viewType += typeOffset;
            direction = -1;
        }
        ItemProvider provider = providerRegistry.getProvider(viewType);
        provider.direction = direction;
        return provider;
    }

    public RecMessageItem getMessageItem(int position) {
        // Returns null for a negative position or a null list, but a position past the end still
        // throws from List.get.
        if (position >= 0 && items != null) {
            return items.get(position);
        }
        return null;
    }
}
