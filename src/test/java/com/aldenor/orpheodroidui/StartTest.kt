/*
 * Robolectric tests of start-up and of the document queries. A TourML text is written to the files
 * directory and read by BootActivity, which finishes and hands over to the language screen. The
 * TourMLManager, ThemeManager and DownloadManager singletons are then queried for properties,
 * stops, assets and stored sources. Most tests build their tour with load after prepareHost has
 * run. The download test drives DownloadManager with DataFilesPersistence, then checks what was
 * reported through a DownloadAssetHandler and what was kept through a PersistenceHandler.
 */
package com.aldenor.orpheodroidui

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.languages.LanguagesActivity

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Fetched once per test object. The assertions read the loaded document through this instance,
     * so they pass only if boot and load fill the same instance that getInstance returns.
     */
    private val manager = TourMLManager.getInstance()

    /**
     * Runs before every test, so each test starts from a prepared host.
     */
    @Before
    fun setUp() = prepareHost()

    @Test
    fun bootLoadsTheDocumentAndTheLanguageScreenListsItsLanguages() {
        // A 4 by 4 image whose reference becomes the uri of asset a1's source, so the boot test
        // can check that the uri comes back unchanged.
        val image = png("image", 4, 4)
        // The document has a theme PropertySet at TourSet level, an English tour with two stops
        // joined by one Connection, and a French tour that holds only a title.
        File(app.filesDir, app.getString(R.string.tourml_file_name)).writeText("""
            <tourml:TourSet xmlns:tourml="http://tapintomuseums.org/TourML">
              <tourml:PropertySet><tourml:Property tourml:name="theme_flag">true</tourml:Property></tourml:PropertySet>
              <tourml:Tour xml:lang="en" tourml:id="t-en"><tourml:Title>Tour</tourml:Title>
                <tourml:PropertySet><tourml:Property tourml:name="tour_color">-1</tourml:Property></tourml:PropertySet>
                <tourml:Stop tourml:id="s1" tourml:view="card"><tourml:Title>One</tourml:Title>
                  <tourml:AssetRef tourml:id="a1" tourml:usage="image"/></tourml:Stop>
                <tourml:Stop tourml:id="s2" tourml:view="card"><tourml:Title>Two</tourml:Title></tourml:Stop>
                <tourml:Asset tourml:id="a1"><tourml:Source tourml:uri="$image"/></tourml:Asset>
                <tourml:Connection tourml:srcId="s1" tourml:destId="s2"/>
              </tourml:Tour>
              <tourml:Tour xml:lang="fr" tourml:id="t-fr"><tourml:Title>Visite</tourml:Title></tourml:Tour>
            </tourml:TourSet>""")

        // setup drives the activity through create, start and resume. A successful boot finishes
        // itself, and the screen it started is then taken with next.
        assertTrue(Robolectric.buildActivity(BootActivity::class.java).setup().get().isFinishing)
        val languages = next<LanguagesActivity>()!!

        // Each tour language is listed under its own name in that language, in the order en, fr.
        assertEquals(listOf("English", "français"), texts(languages))
        val tour = manager.getTourById("t-en")
        // Checks the parse end to end: stop s1's image ref resolves through the tour's assets to
        // a1, whose first source keeps the uri written above.
        assertEquals(image, manager.getAsset(tour, manager.getStopById(tour, "s1"), "image")!!.sourceList[0].uri)
        assertEquals("s2", tour.connectionList[0].destId)
        // The TourSet-level property is read through ThemeManager, and its text true counts as
        // set.
        assertTrue(ThemeManager.getInstance().isProperty("theme_flag"))
    }

    @Test
    fun withoutADocumentBootSaysSoAndOpensNothing() {
        // No document is written in this test, so boot reports boot_load_failed in a toast and
        // starts no further activity.
        Robolectric.buildActivity(BootActivity::class.java).setup()

        assertEquals(app.getString(R.string.boot_load_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun propertiesAreFoundByNameOrByTheFirstOfSeveralNames() {
        // The tour, the stop and the theme each get their own PropertySet, so the lookups below
        // show which object a name is read from.
        val tour = load(tour("t", "en", props("tour_color" to "-1"),
                stop("s", "card", "S", props("a" to "A", "color" to "-16777216", "flag" to "yes"))),
                theme = props("theme_color" to "-256", "theme_on" to "true", "theme_off" to "yes"))
        val stop = tour.stopList[0]

        assertEquals("-1", manager.getProperty(tour, "tour_color"))
        assertNull(manager.getProperty(stop, "missing"))
        // With a list of names, the first one present wins: missing is skipped, and a returns A
        // even though color is also present.
        assertEquals("A", manager.getProperty(stop, listOf("missing", "a", "color")))
        // None of the names exists, so the result is null rather than an empty string.
        assertNull(manager.getProperty(stop, listOf("missing", "other")))
        // The stored text is parsed as a signed int and comes back as that same number.
        assertEquals(-16777216, manager.getColorProperty(stop, "color"))
        assertNull(manager.getColorProperty(stop, "missing"))
        val theme = ThemeManager.getInstance()
        assertEquals(-256, theme.getProperty("theme_color"))
        // getColor falls back to the given default, 7 here, when the name is absent.
        assertEquals(7, theme.getColor("theme_missing", 7))
        // The text true counts as set, while yes does not, as the next line shows.
        assertTrue(theme.isProperty("theme_on"))
        assertFalse(theme.isProperty("theme_off"))
    }

    @Test
    fun stopsAreFoundByIdAndByKeycode() {
        // Stop s1's keycode is the text 12, which getStopByKeycode matches against an int.
        val tour = load(tour("t", "en", stop("s1", "card", "One", props("keycode" to "12")), stop("s2", "card", "Two")))

        assertEquals("One", manager.getStopById(tour, "s1").title)
        assertNull(manager.getStopById(tour, "s3"))
        assertEquals("s1", manager.getStopByKeycode(tour, 12).id)
        // No stop has keycode 13, so null is returned instead of a stop.
        assertNull(manager.getStopByKeycode(tour, 13))
    }

    @Test
    fun assetsAreFoundByTheUsageThatTheStopGivesThem() {
        // The stop refers to four assets: a1 and a3 as image, a2 as thumbnail, and gone, which has
        // no Asset in the tour.
        val tour = load(tour("t", "en",
                stop("s", "card", "S", ref("a1", "image"), ref("a2", "thumbnail"), ref("a3", "image"), ref("gone", "image")),
                asset("a1", "file:/a1"), asset("a2", "file:/a2"), asset("a3", "file:/a3")))
        val stop = tour.stopList[0]

        // getAsset returns the first image ref that resolves, a1.
        assertEquals("a1", manager.getAsset(tour, stop, "image")!!.id)
        // getAssets keeps ref order and leaves out both the thumbnail and the unresolved gone.
        assertEquals(listOf("a1", "a3"), manager.getAssets(tour, stop, "image").map { it.id })
        // No ref has the usage audio_media, so the result is null.
        assertNull(manager.getAsset(tour, stop, "audio_media"))
    }

    @Test
    fun aSourceIsStoredOnceAndLookedUpByItsUri() {
        // A file holding first. Asset a points at it, list has no source, and bad points at a path
        // that does not exist.
        val uri = file("source.txt", "first")
        val tour = load(tour("t", "en", stop("s", "card", "S", ref("a", "image"), ref("list", "list"), ref("bad", "image")),
                asset("a", uri), asset("list", null), asset("bad", "file:/missing/file")))
        val persistence = DataFilesPersistence(app)
        val reported = mutableListOf<DownloadAsset>()
        var done = false
        val handler = object : DownloadAssetHandler() {
            override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                reported += downloadAsset
            }

            override fun onDownloadedAllAssets() {
                done = true
            }
        }

        // Downloads the assets the stop refers to. Only a reaches onDownloadedAsset, and
        // onDownloadedAllAssets sets done.
        DownloadManager.getInstance().downloadStopAssets(app, tour, tour.stopList[0], persistence, handler)
        // The file changes after it was stored, so the later read shows which copy persistence
        // kept.
        File(java.net.URI(uri)).writeText("second")
        // A second download of the same asset is reported again, giving two entries for a.
        DownloadManager.getInstance().downloadAsset(app, tour.assetList[0], persistence, handler)

        // The source-less and the unreadable assets are not reported; the stored copy is kept.
        assertEquals(listOf("a", "a"), reported.map { it.asset.id })
        // Each report carries the ref through which the stop used the asset.
        assertEquals("image", reported[0].assetRef.usage)
        assertTrue(done)
        var stored: SourceDB? = null
        // stored is read right after this call, so the test relies on the callback running before
        // getSourceByUri returns.
        persistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                stored = source
            }
        })
        // The stored source points at its own file, which still holds first, not the second text
        // written to the original.
        assertEquals("first", File(stored!!.filePath).readText())
        // No source was stored for the unreadable uri, so the callback hands back null and
        // overwrites stored.
        persistence.getSourceByUri("file:/missing/file", object : PersistenceHandler() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                stored = source
            }
        })
        assertNull(stored)
    }
}
