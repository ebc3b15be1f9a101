/*
 * Runs the app's user journeys under Robolectric through MainActivity, using a compose rule that
 * attaches to whatever activity launch opens. Each test first seeds the Store, then drives the
 * shadow speech recognizer and text-to-speech by hand. It checks both the text on screen and the
 * state of the Store or engine. After every test, end stops any engine, closes the activity and
 * calls Engines.closeIfIdle, in that order.
 */
package com.ixvonex.vaanibridge

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** The jobs, each through MainActivity as the app starts it. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * createEmptyComposeRule launches nothing by itself; the ActivityScenario in launch opens
     * MainActivity, and the rule finds its content.
     */
    @get:Rule val ui = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val tamil = Languages.byCode("ta-IN")!!
    /**
     * A getter, so it always wraps the most recent TextToSpeech instance, including one made after
     * the activity is relaunched.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    /**
     * The !! makes a test fail at once if it reads running when no engine exists.
     */
    private val running get() = Engines.peek()!!.state.value.running

    /**
     * The Store is written before the activity starts. By default Tamil is stored as your own
     * language; passing an empty block leaves it unset, so the first-run choice appears.
     */
    private fun launch(prepare: Store.() -> Unit = { myLanguage = tamil }) {
        Store(app).prepare()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** The phone's voice starts, with these voices on it. */
    private fun voices(vararg codes: String) {
        // Each tag becomes a Locale, so ta-IN gives a Tamil India voice, and onInit is then called
        // by hand with SUCCESS. Called with no codes, it leaves every voice missing.
        codes.forEach { ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(it)) }
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /** Runs the main thread until [done], waiting for work off it. */
    private fun stepUntil(done: () -> Boolean) {
        // 500 rounds of 10 ms sleep give roughly five seconds. The sleep lets work off the main
        // thread, such as translation, finish while the main looper is drained between checks.
        repeat(500) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        fail("never happened")
    }

    private fun click(text: String) = ui.onNodeWithText(text).performClick()
    /**
     * Substring matching plus onFirst lets text pass that appears inside a longer sentence or in
     * several nodes.
     */
    private fun shows(text: String) = ui.onAllNodesWithText(text, substring = true).onFirst().assertExists()
    /**
     * Builds the Bundle a recognizer hands to its result callbacks, with the given text as the
     * only candidate.
     */
    private fun heard(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    @After
    fun end() {
        Engines.peek()?.stop()
        scenario?.close()
        Engines.closeIfIdle()
    }

    @Test
    fun firstRunStoresYourLanguageAndOpensHome() {
        // An empty block stores no language, so the first-run list of every shown language
        // appears.
        launch {}
        for (language in Languages.SHOWN) ui.onNodeWithText(language.displayName).assertExists()
        click("Tamil")
        click("CONTINUE")
        shows("START")
        val store = Store(app)
        assertEquals("ta-IN", store.myLanguage.code)
        // Choosing Tamil as your own language makes the stored starting pair Hindi to Tamil.
        assertEquals("hi-IN>ta-IN", store.pair.key)

        scenario?.close()
        // The second launch finds the saved language and goes straight to home.
        launch {}
        shows("START")
    }

    @Test
    fun homeTellsWhetherYouCanStart() {
        canListen(app)
        launch()
        voices()
        shows("No headset")
        shows("Works without internet")
        shows("Microphone ready")
        // voices() was called with no codes, so the Tamil hearing side has no voice, and this line
        // appears.
        shows("No Tamil voice on this phone yet")
    }

    @Test
    fun languagesArePickedSwappedAndChosenAgain() {
        launch()
        // Tamil sits on the hearing side, so tapping it opens that side's sheet, where Hindi is
        // flagged as the other side.
        click("Tamil")
        shows("What do you want to hear?")
        shows("Same as the other side")
        click("Telugu")
        assertEquals("hi-IN>te-IN", Store(app).pair.key)
        click("\u21C4")
        // Keys are from>to, so the swap turns hi-IN>te-IN into te-IN>hi-IN.
        assertEquals("te-IN>hi-IN", Store(app).pair.key)
        click("Hindi → Telugu")
        assertEquals("hi-IN>te-IN", Store(app).pair.key)
        // The first empty star belongs to the first recent pair, which the favourites assertion
        // shows is Hindi to Telugu.
        ui.onAllNodesWithText("\u2606").onFirst().performClick()
        shows("\u2605")
        assertEquals(setOf("hi-IN>te-IN"), Store(app).favourites())
    }

    @Test
    fun talkingListensTranslatesAndSpeaksWhileTheEarsRest() {
        canListen(app)
        launch()
        voices("ta-IN")
        click("START")
        val ears = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A partial result shows on screen while the engine still says Listening.
        ears.triggerOnPartialResults(heard("namaste ji"))
        shows("namaste ji")
        shows("Listening…")
        // The speech ends only when the test says so.
        val speechEnds = tts.utteranceProgressListener
        // With the listener removed, the speech never reports its end on its own, so the engine
        // stays in SPEAKING until onDone is called below.
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null)
        ears.triggerOnResults(heard("namaste"))
        // Translation runs off the main thread, so the test waits for the spoken text instead of
        // checking once.
        stepUntil { tts.lastSpokenText == "[ta] namaste" }
        val listened = ears.lastRecognizerIntent
        // A full second later the recognizer has still been given no new intent, which shows that
        // listening stays paused while the phone speaks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(Doing.SPEAKING, Engines.peek()!!.state.value.doing)
        assertSame(listened, ears.lastRecognizerIntent)
        // Once the speech is done, a new listening intent must be sent within 300 ms.
        speechEnds.onDone("spoken")
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertNotSame(listened, ears.lastRecognizerIntent)
        shows("[ta] namaste")
        shows("Listening…")

        // A network error only raises trouble, and the engine keeps running; DISMISS clears the
        // trouble.
        ears.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        shows("No internet for Hindi speech")
        click("DISMISS")
        ui.onNodeWithText("No internet", substring = true).assertDoesNotExist()

        click("STOP")
        shows("START")
        assertFalse(running)
        // STOP both ends the engine and destroys the recognizer.
        assertTrue(ears.isDestroyed)
    }

    @Test
    fun withoutTheMicrophoneStartAsksForIt() {
        // This test skips canListen, so START asks for exactly the RECORD_AUDIO permission, stays
        // on home, and the engine does not run.
        launch()
        click("START")
        scenario!!.onActivity {
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
        shows("START")
        assertFalse(running)
    }

    @Test
    fun linesAreReplayedAndPhrasesSaidInTheOtherLanguage() {
        canListen(app)
        // The saved line appears as a card on the talking screen, and replaying it speaks in
        // Tamil.
        launch { myLanguage = tamil; add(Line(1, "hi-IN", "ta-IN", "namaste", "[ta] namaste")) }
        voices("hi-IN", "ta-IN")
        click("START")
        click("[ta] namaste")
        assertEquals("[ta] namaste", tts.lastSpokenText)
        assertEquals("ta", tts.currentLanguage.language)
        // The phrase is spoken in Hindi, the pair's from language, and the voice switches to hi to
        // say it.
        click("Please speak slowly")
        assertEquals("कृपया धीरे बोलिए।", tts.lastSpokenText)
        assertEquals("hi", tts.currentLanguage.language)
    }

    @Test
    fun earModeKeepsTheEngineRunningUntilStop() {
        canListen(app)
        launch()
        // EAR MODE starts the engine straight from home; switching to talking and back to ear mode
        // does not stop it.
        click("EAR MODE")
        shows("Waiting for the first sentence")
        click("BACK TO TALKING")
        click("EAR MODE")
        assertTrue(running)
        click("STOP")
        shows("START")
        assertFalse(running)
    }

    @Test
    fun historyListsSavedLines() {
        launch { myLanguage = tamil; add(Line(1, "hi-IN", "ta-IN", "namaste", "[ta] namaste")) }
        voices("ta-IN")
        click("HISTORY")
        // The header is built from the line's from and to names, joined by an arrow.
        shows("Hindi → Tamil")
        click("[ta] namaste")
        assertEquals("[ta] namaste", tts.lastSpokenText)
        click("BACK")
        shows("START")
    }

    @Test
    fun settingsAreStored() {
        launch { myLanguage = tamil; add(Line(1, "hi-IN", "ta-IN", "namaste", "[ta] namaste")) }
        voices()
        click("SETTINGS")
        // With no voices registered, the settings page shows the text-to-speech hint alongside the
        // way-of-translating lines and the privacy note.
        shows("Open the phone's settings — Text-to-speech")
        shows("translates inside the phone")
        shows("Nothing you say is sent anywhere")
        click("FAST")
        click("LONG")
        click("OFF")
        // Store(app) is created after the clicks, so these values must already have been written
        // by the settings screen.
        val store = Store(app)
        assertEquals(1.25f, store.speed)
        assertEquals(1200L, store.pauseMillis)
        assertFalse(store.keepHistory)
        click("CLEAR HISTORY")
        assertTrue(store.history().isEmpty())
        click("Tamil")
        shows("Your own language")
        click("Telugu")
        assertEquals("te-IN", store.myLanguage.code)
        click("FORGET EVERYTHING")
        // FORGET EVERYTHING also clears chosenYet, so the next launch would show the first-run
        // choice again.
        assertFalse(store.chosenYet)
    }

    @Test
    fun shareSendsThePageAddress() {
        launch()
        click("SHARE")
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps a plain-text ACTION_SEND whose text must contain ShareApp.PAGE.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(ShareApp.PAGE))
    }

    @Test
    fun headsetLineFollowsTheHeadset() {
        launch()
        val buds = AudioDeviceInfoBuilder.newBuilder()
            .setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        audio.addOutputDevice(buds, true)
        ui.onNodeWithText("No headset", substring = true).assertDoesNotExist()
        audio.removeOutputDevice(buds, true)
        shows("No headset")
    }
}
