/*
 * Robolectric tests of Store on the app's real files directory: history outlives the Store that
 * wrote it, a corrupt history file reads as empty, recent pairs are reordered, and favourites
 * toggle.
 */
package com.ixvonex.vaanibridge

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** What the Store keeps, and its rules for history, recent and starred pairs. */
@RunWith(AndroidJUnit4::class)
class StoreTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = Store(app)
    private fun language(code: String) = Languages.byCode(code)!!
    private fun pair(from: String, to: String) = LanguagePair(language(from), language(to))

    @Test
    fun historySurvivesANewStoreWithItsLanguages() {
        store.add(Line(5, "hi-IN", "ta-IN", "namaste", "[ta] namaste"))
        store.add(Line(6, "hi-IN", "xx-XX", "namaste", "?"))
        // A fresh Store reads what the first one wrote, so history is kept on disk; the unknown
        // code xx-XX still loads, but with a null to language.
        val (first, unknown) = Store(app).history()
        assertEquals(Line(5, "hi-IN", "ta-IN", "namaste", "[ta] namaste"), first)
        assertEquals("Tamil", first.to!!.displayName)
        assertNull(unknown.to)

        // Non-list text in the history file makes history() come back empty instead of throwing.
        File(app.filesDir, "conversation.json").writeText("not a list")
        assertTrue(store.history().isEmpty())

        // With keepHistory off, add records nothing.
        store.keepHistory = false
        store.add(first)
        assertTrue(store.history().isEmpty())
    }

    @Test
    fun recentPairsPutTheNewestFirstAndKeepSix() {
        val codes = listOf("kn-IN", "hi-IN", "en-IN", "ta-IN", "te-IN", "ml-IN", "mr-IN")
        for (to in codes.drop(1)) store.pair = pair("kn-IN", to)
        // Choosing kn-IN>hi-IN again moves it from last to first without adding a copy, giving hi,
        // mr, ml, te, ta, en.
        store.pair = pair("kn-IN", "hi-IN")
        // A same-language pair is not recorded, as the expected list shows.
        store.pair = pair("ta-IN", "ta-IN")
        assertEquals(
            listOf("kn-IN>hi-IN", "kn-IN>mr-IN", "kn-IN>ml-IN", "kn-IN>te-IN", "kn-IN>ta-IN", "kn-IN>en-IN"),
            store.recentPairs().map { it.key },
        )
    }

    @Test
    fun toggleFavouriteStarsAndUnstars() {
        store.toggleFavourite(pair("hi-IN", "ta-IN"))
        assertEquals(setOf("hi-IN>ta-IN"), store.favourites())
        store.toggleFavourite(pair("hi-IN", "ta-IN"))
        assertTrue(store.favourites().isEmpty())
    }
}
