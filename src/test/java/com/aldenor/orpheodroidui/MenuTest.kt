/*
 * Checks the tour menu. setUp loads tour t with three stops, two of them with thumbnails of
 * different sizes, and a theme giving the tab text colour and the inactive one. Two tests reach
 * the menu as a user does: press "English" on the languages screen, then start the screen it asked
 * for. They check texts, thumbnails, tab colours, the switch to a grid and the item spacing; the
 * others test the list adapter's formats and a tab's icon on their own.
 */
package com.aldenor.orpheodroidui

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidui.languages.LanguagesActivity
import com.aldenor.orpheodroidui.menu.MenuActivity
import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat
import com.aldenor.orpheodroidui.menu.tab.MenuTabView
import com.aldenor.orpheodroidui.stop.player.StopAudioActivity

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Before
    fun setUp() {
        prepareHost()
        load(tour("t", "en", stop("a", "card", "Alpha", ref("pa", "poi_thumbnail")), stop("b", "audio", "Beta"),
                stop("c", "card", "Gamma", ref("pc", "poi_thumbnail")), asset("pa", png("pa", 10, 20)), asset("pc", png("pc", 30, 40))),
                theme = props("theme_tabs_text_color" to "-1", "theme_tabs_inactive_color" to "-2"))
    }

    /**
     * single fails unless exactly one RecyclerView shows.
     */
    private fun MenuActivity.recycler() = views(window.decorView).filterIsInstance<RecyclerView>().single()

    /**
     * The text colours of the list tab and the grid tab, in that order.
     */
    private fun MenuActivity.tabColors() = listOf(R.id.menu_tab_list, R.id.menu_tab_grid)
            .map { findViewById<View>(it).findViewById<TextView>(R.id.tabsText).currentTextColor }

    @Test
    fun theLanguagesMenuListsOrGridsTheToursStopsAndOpensATappedOne() {
        press(Robolectric.buildActivity(LanguagesActivity::class.java).setup().get(), "English")
        val menu = next<MenuActivity>()!!
        // Lets posted work, such as thumbnail loading, finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // The stops in tour order, then the two tab titles.
        assertEquals(listOf("Alpha", "Beta", "Gamma", "List", "Grid"), texts(menu))
        // Thumbnails match the PNG sizes from setUp in stop order; Beta has none and adds no
        // bitmap.
        assertEquals(listOf(10 to 20, 30 to 40), views(menu.recycler()).mapNotNull {
            ((it as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.let { b -> b.width to b.height } })
        // The list starts active with colour -1 from theme_tabs_text_color; the grid tab takes the
        // inactive -2.
        assertEquals(listOf(-1, -2), menu.tabColors())
        press(menu, "Grid")
        shadowOf(Looper.getMainLooper()).idle()
        // The grid has two columns, and its titles reserve two lines.
        assertEquals(2, (menu.recycler().layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, views(menu.recycler()).filterIsInstance<TextView>().first().minLines)
        // The colours swap with the active tab.
        assertEquals(listOf(-2, -1), menu.tabColors())
        press(menu, "Beta")
        // Beta is an audio stop, so pressing it asks for StopAudioActivity.
        assertEquals(StopAudioActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFormatGivesTheRowsTypeAndOnlyTheFixedFormatItsHeight() {
        val adapter = ListAdapter(app, DataFilesPersistence(app))
        val parent = RecyclerView(app)
        parent.layoutManager = android.support.v7.widget.LinearLayoutManager(app)
        // 123 is the height that only the fixed-height format should apply.
        adapter.updateItemSize(123)
        val formats = listOf(ListThumbnailFormat.LeftAlign, ListThumbnailFormat.FullWidthFixedHeight, ListThumbnailFormat.FullWidthAutoHeight, null)
        // Each format, and no format at all, renders the same first stop, recording its view type
        // and row height.
        val rows = formats.map { format ->
            adapter.initWith(com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager.getInstance().currentTour.stopList, false, false, 0, 0, format)
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
            adapter.bindViewHolder(holder, 0)
            adapter.getItemViewType(0) to holder.itemView.layoutParams.height
        }

        // Only LeftAlign gets view type 0; the full-width formats and null share type 1.
        assertEquals(listOf(0, 1, 1, 1), rows.map { it.first })
        // Only FullWidthFixedHeight takes the 123 height.
        assertEquals(listOf(false, true, false, false), rows.map { it.second == 123 })
    }

    @Test
    fun theListSpacesRowsAndTheGridSpacesColumnsAndRows() {
        press(Robolectric.buildActivity(LanguagesActivity::class.java).setup().get(), "English")
        val menu = next<MenuActivity>()!!
        // The spacing the decoration should use, read from the same dimension resource.
        val margin = app.resources.getDimensionPixelSize(R.dimen.list_item_divider_height)
        // The left and top offsets that the first item decoration gives each child on screen.
        fun offsets() = menu.recycler().let { list ->
            (0 until list.childCount).map { i -> Rect().also { list.getItemDecorationAt(0).getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) } }
                    .map { it.left to it.top }
        }

        // In the list, the first row has no offset and each later row gets the margin on top.
        assertEquals(listOf(0 to 0, 0 to margin, 0 to margin), offsets())
        press(menu, "Grid")
        shadowOf(Looper.getMainLooper()).idle()
        // In a two-column grid, item 1 is in the second column and gets a left margin, while item
        // 2 starts the second row and gets a top margin.
        assertEquals(listOf(0 to 0, margin to 0, 0 to margin), offsets())
    }

    @Test
    fun aTabWithoutTitleHidesItAndShowsTheIconOfItsStateOnceLoaded() {
        val tab = MenuTabView(app)
        val icon = tab.findViewById<ImageView>(R.id.tabsIcon)
        val assets = load(tour("i", "en", asset("on", png("on", 4, 4)), asset("off", png("off", 4, 4)))).assetList
        // An empty title should hide the text view.
        tab.setupTabText("", -1, -2)
        tab.setupTabIcon(assets[0], assets[1])
        tab.setTabSelected(true)

        assertEquals(View.GONE, tab.findViewById<View>(R.id.tabsText).visibility)
        // The icon is not set at once; it appears only after the looper runs.
        assertNull(icon.drawable)
        shadowOf(Looper.getMainLooper()).idle()
        val inactive = (icon.drawable as BitmapDrawable).bitmap
        tab.setTabSelected(true)
        // Selecting the tab again keeps the same bitmap object.
        assertSame(inactive, (icon.drawable as BitmapDrawable).bitmap)
    }
}
