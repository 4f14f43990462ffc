/*
 * Draws an OrganStructManagersItem as a row containing a horizontal RecyclerView of managers. One
 * OrganStructManagerAdapter is created on the first bind and reused afterwards. Each bind
 * reattaches that adapter to the holder's list and swaps in the item's managers through
 * setManagers.
 */
package com.galvonex.contact.navorg.providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.navorg.items.OrganStructManagersItem;

import yzj.multitype.ItemViewProvider;

public class OrganStructManagersProvider  extends ItemViewProvider {
    private Context context;
    OrganStructManagerAdapter adapter;

    public OrganStructManagersProvider(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindManagers((ManagersViewHolder) holder, (OrganStructManagersItem) item);
    }

    protected void bindManagers(ManagersViewHolder holder, OrganStructManagersItem item) {
        // Created once per provider and reused, so its contents always come from the latest bind.
        if (adapter == null) {
            adapter = new OrganStructManagerAdapter(item.getManagers(), context);
        }
        holder.recyclerView.setAdapter(adapter);
        adapter.setManagers(item.getManagers());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createManagersHolder(layoutInflater, parent);
    }

    protected ManagersViewHolder createManagersHolder(LayoutInflater inflater, ViewGroup parent){
        View view = inflater.inflate(R.layout.act_organstruct_managers, parent, false);
        return new ManagersViewHolder(view);
    }

    class ManagersViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        /**
         * The layout manager is set once, when the holder is built, with horizontal orientation so
         * the managers scroll sideways.
         */
        public ManagersViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.mManagersRecyclerView);
            LinearLayoutManager managersLayoutManager = new LinearLayoutManager(context);
            managersLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(managersLayoutManager);
        }
    }
}
