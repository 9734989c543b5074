package com.aldenor.orpheodroidui.menu.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;

/**
 * Tab with an icon and a title that switch between an active and an inactive look. Both icons are
 * tinted copies, so the tint colors are fixed when the icon is set up.
 */
public class MenuTabView extends FrameLayout {
    private Bitmap activeIcon;
    private Bitmap inactiveIcon;
    private int activeTextColor = Color.WHITE;
    private int inactiveTextColor = Color.GRAY;
    private boolean tabSelected;

    private ImageView imgIcon;
    private TextView txtTitle;


    /**
     * Constructors
     */

    public MenuTabView(@NonNull Context context) {
        super(context);
        // Every constructor ends in init(), so the child views exist whatever path inflated the
        // tab.
        init();
    }

    public MenuTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MenuTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Initialize the tab
     */
    private void init() {
        // Attaching to this FrameLayout makes the layout's views children of the tab, which is
        // what lets findViewById below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.menu_tab, this, true);

        // Get views
        imgIcon = findViewById(R.id.tabsIcon);
        txtTitle = findViewById(R.id.tabsText);
    }



    /*****************************************************
        TABS ICON & TEXT SETUP
     *****************************************************/

    /**
     * Set the tab icon for a simple drawable (the inactive icon is displayed)
     * @param drawableIcon  The icon drawable resource id
     */
    public void setupTabIcon(int drawableIcon) {
        Bitmap iconBitmap = ImageFactory.drawableToBitmap(getContext(), drawableIcon);
        if (iconBitmap == null) {
            // An unreadable drawable leaves any earlier icons in place.
            return;
        }

        int primaryColor = ThemeManager.getInstance().getColor("theme_tabs_text_color", Color.WHITE);
        int secondaryColor = ThemeManager.getInstance().getColor("theme_tabs_inactive_color", Color.GRAY);

        // Both states are tints of the same bitmap; the tab starts out showing the inactive one
        // until setTabSelected is called.
        activeIcon = ImageFactory.toColorScale(iconBitmap, primaryColor);
        inactiveIcon = ImageFactory.toColorScale(iconBitmap, secondaryColor);

        imgIcon.setImageBitmap(inactiveIcon);
    }

    /**
     * Set the tab icon for a TourMl asset
     * @param activeIconAsset     Active tab icon asset
     * @param inactiveIconAsset   Inactive tab icon asset
     */
    public void setupTabIcon(@NonNull Asset activeIconAsset, @Nullable Asset inactiveIconAsset) {
        // Colors are read before loading, so the callbacks use the theme as it was at call time.
        int primaryColor = ThemeManager.getInstance().getColor("theme_tabs_text_color", Color.WHITE);
        int secondaryColor = ThemeManager.getInstance().getColor("theme_tabs_inactive_color", Color.GRAY);

        AssetPresenter assetPresenter = new AssetPresenter();
        assetPresenter.getBitmapFromAsset(this.getContext(), activeIconAsset, bitmap -> {
            activeIcon = ImageFactory.toColorScale(bitmap, primaryColor);

            // The inactive asset is loaded only after the active one arrives. Without it, the
            // inactive icon is the active bitmap tinted with the secondary color. Either way the
            // icon shown is the one of the tab's selection state at that time.
            if (inactiveIconAsset != null) {
                assetPresenter.getBitmapFromAsset(this.getContext(), inactiveIconAsset, inactiveBitmap -> {
                    inactiveIcon = ImageFactory.toColorScale(inactiveBitmap, secondaryColor);
                    imgIcon.setImageBitmap(tabSelected ? activeIcon : inactiveIcon);
                });
            } else {
                inactiveIcon = ImageFactory.toColorScale(bitmap, secondaryColor);
                imgIcon.setImageBitmap(tabSelected ? activeIcon : inactiveIcon);
            }

        });
    }

    /**
     * Pass informations for the tab text
     * @param title             The tab name
     * @param activeTextColor   Active tab title color
     * @param inactiveTextColor Inactive tab title color
     */
    public void setupTabText(String title, int activeTextColor, int inactiveTextColor) {
        // Colors are only stored here; they reach the text on the next setTabSelected call.
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = inactiveTextColor;

        if (title != null && !title.isEmpty()) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        } else {
            // A null or empty title hides the text view instead of showing a blank label.
            txtTitle.setVisibility(View.GONE);
        }
    }


    /*****************************************************
     TABS ITEM SELECT
     *****************************************************/

    public void setTabSelected(boolean isSelected) {
        tabSelected = isSelected;
        int color = isSelected? activeTextColor : inactiveTextColor;

        txtTitle.setTextColor(color);

        // Pick the icon matching the selection state
        Bitmap bitmap = isSelected? activeIcon : inactiveIcon;

        // Icons load asynchronously, so either may still be null; the current image is kept until
        // then.
        if(bitmap != null) {
            imgIcon.setImageBitmap(bitmap);
        }
    }
}
