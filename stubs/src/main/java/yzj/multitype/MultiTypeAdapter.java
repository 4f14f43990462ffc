package yzj.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the adapter of the `yzj.multitype` fork of MultiType, which no registry serves.
 * Each item class is registered with the provider that makes and binds its rows; the view type of
 * a row is the index of its provider. An item whose exact class is not registered uses the first
 * provider registered for one of its super classes.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<?> items;
    private List<Class<?>> classes = new ArrayList<>();
    private List<ItemViewProvider> providers = new ArrayList<>();
    private LayoutInflater inflater;

    public MultiTypeAdapter(@NonNull List<?> items) {
        this.items = items;
    }

    /** Drops every registration, so the adapter starts again with no providers. */
    public void init() {
        classes = new ArrayList<>();
        providers = new ArrayList<>();
    }

    /** Registers the provider of an item class; a class registered again gets the new provider. */
    public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            classes.add(clazz);
            providers.add(provider);
        }
    }

    public int indexOf(@NonNull Class<?> clazz) throws ProviderNotFoundException {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }
        throw new ProviderNotFoundException(clazz);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return indexOf(items.get(position).getClass());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return providers.get(viewType).onCreateViewHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        providers.get(indexOf(item.getClass())).onBindViewHolder(holder, item);
    }
}
