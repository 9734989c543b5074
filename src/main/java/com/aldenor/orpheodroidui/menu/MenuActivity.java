/*
 * Shows the current tour's title and two themed tabs; selecting a tab marks it as the only
 * selected one and swaps the matching fragment into menu_content, with StopListFragment for the
 * list tab and StopGridFragment for the grid tab. A current tour must be set before it starts.
 */
package com.aldenor.orpheodroidui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.StopListFragment;
import com.aldenor.orpheodroidui.menu.fragments.list.grid.StopGridFragment;
import com.aldenor.orpheodroidui.menu.tab.MenuTabView;

/** The menu of the current tour: its stops as a list or as a grid, chosen with two tabs. */
public class MenuActivity extends Activity {
    private MenuTabView listTab;
    private MenuTabView gridTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        setTitle(TourMLManager.getInstance().getCurrentTour().getTitle());
        listTab = findViewById(R.id.menu_tab_list);
        gridTab = findViewById(R.id.menu_tab_grid);
        setupTab(listTab, R.drawable.tab_list, R.string.menu_tab_list);
        setupTab(gridTab, R.drawable.tab_grid, R.string.menu_tab_grid);
        // On a first start the list is shown; after recreation the FragmentManager restores the
        // fragment that was showing, so it isn't replaced again.
        if (savedInstanceState == null) {
            select(listTab);
        }
    }

    private void setupTab(MenuTabView tab, int icon, int title) {
        ThemeManager theme = ThemeManager.getInstance();
        tab.setupTabIcon(icon);
        // The colours fall back to white and grey when the theme lacks these properties; a value
        // that isn't a decimal integer makes Integer.valueOf throw.
        tab.setupTabText(getString(title), theme.getColor("theme_tabs_text_color", Color.WHITE),
                theme.getColor("theme_tabs_inactive_color", Color.GRAY));
        tab.setOnClickListener(v -> select(tab));
    }

    private void select(MenuTabView tab) {
        // Both flags come from the same comparison, so exactly one tab ends up selected.
        listTab.setTabSelected(tab == listTab);
        gridTab.setTabSelected(tab == gridTab);
        Fragment fragment = tab == listTab ? new StopListFragment() : new StopGridFragment();
        getFragmentManager().beginTransaction().replace(R.id.menu_content, fragment).commit();
    }
}
