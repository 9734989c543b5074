/*
 * Keeps all of StopListFragment's setup and changes only configure: a two-column grid layout, grid
 * margins and a grid holder factory.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter;
import com.aldenor.orpheodroidui.menu.fragments.list.StopListFragment;

/** The current tour's stops in two columns. */
public class StopGridFragment extends StopListFragment {

    @Override
    protected void configure(RecyclerView recyclerView, ListAdapter adapter, int marginPx) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        recyclerView.addItemDecoration(new GridItemMarginDecoration(marginPx));
        // Set here because configure runs before onCreateView fills and attaches the adapter.
        adapter.setItemHolderFactory(new GridItemHolderFactory());
    }
}
