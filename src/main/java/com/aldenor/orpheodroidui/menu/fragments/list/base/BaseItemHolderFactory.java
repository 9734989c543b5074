/*
 * Creates a row holder for a view type inside a parent; ListAdapter calls it from
 * onCreateViewHolder and can be given another one through setItemHolderFactory.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.base;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

public interface BaseItemHolderFactory {
    BaseItemViewHolder makeItem(@NonNull ViewGroup parent, int viewType);
}
