/*
 * Drives the engine directly, with no screen, through Engines.of after canListen. It checks the
 * foreground notification, the engine's response to each kind of recognizer error, and a stop that
 * arrives while a relay translation is still in flight. The engine is created lazily. end stops
 * it, calls Engines.closeIfIdle and resets Relay.URL, which one test points at a local server.
 */
package com.ixvonex.vaanibridge

import android.app.Application
import android.app.Notification
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The engine's own jobs: the listening notification and listening trouble. */
@RunWith(AndroidJUnit4::class)
class EngineTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * lazy delays canListen and Engines.of until a test first touches engine; end always touches
     * it, so every test creates one.
     */
    private val engine by lazy { canListen(app); Engines.of(app) }
    private val conversation get() = engine.state.value

    @After
    fun end() {
        engine.stop()
        Engines.closeIfIdle()
        // Reset after every test because stoppingWhileASentenceIsTranslatedShowsNoTrouble points
        // it at a server that no longer exists once that test ends.
        Relay.URL = ""
    }

    @Test
    fun listeningNotificationNamesThePairAndStopsTheEngine() {
        engine.start()
        val started = shadowOf(app).nextStartedService
        assertEquals(EarService::class.java.name, started.component!!.className)
        // The service is built from the same intent start sent, and its foreground notification
        // text is the pair's arrow.
        val service = Robolectric.buildService(EarService::class.java, started).create().startCommand(0, 1).get()
        val notice = shadowOf(service).lastForegroundNotification
        assertEquals("Hindi → Kannada", notice.extras.getString(Notification.EXTRA_TEXT))

        val stop = notice.actions.single { it.title == "STOP" }
        // Delivering the STOP action's saved intent to a fresh service stops the engine.
        Robolectric.buildService(EarService::class.java, shadowOf(stop.actionIntent).savedIntent).create().startCommand(0, 2)
        assertFalse(conversation.running)

        engine.start()
        engine.stop()
        // stop also stops EarService, not just the listening.
        assertEquals(EarService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun listeningTroubleIsSaidPlainlyAndOnlyTheFatalStops() {
        engine.start()
        var ears = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val listened = ears.lastRecognizerIntent
        ears.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        assertTrue(conversation.trouble!!.startsWith("No internet for Hindi speech."))
        // After a network error, listening restarts within two seconds with a new intent, and the
        // engine keeps running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNotSame(listened, ears.lastRecognizerIntent)
        assertTrue(conversation.running)

        // Language not supported is fatal: it sets trouble and stops the engine at once.
        ears.triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED)
        assertTrue(conversation.trouble!!.startsWith("This phone cannot listen in Hindi yet."))
        assertFalse(conversation.running)

        engine.start()
        ears = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // Five server errors in a row each get a restart; the sixth ends with the stop message.
        repeat(5) {
            ears.triggerOnError(SpeechRecognizer.ERROR_SERVER)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        assertTrue(conversation.running)
        ears.triggerOnError(SpeechRecognizer.ERROR_SERVER)
        assertEquals("Listening stopped. Please press start again.", conversation.trouble)
        assertFalse(conversation.running)
    }

    @Test
    fun stoppingWhileASentenceIsTranslatedShowsNoTrouble() {
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        // Port 0 lets the system pick a free loopback port, which is read back through
        // relay.address.port.
        val relay = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The handler counts down asked when the request arrives, then blocks on answer, which
        // keeps the translation in flight.
        relay.createContext("/") { exchange ->
            asked.countDown()
            answer.await()
            val body = """{"text":"namaskara"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        relay.start()
        Relay.URL = "http://127.0.0.1:${relay.address.port}/"
        // A Hindi to Malayalam pair is chosen so the sentence goes to the relay set above.
        engine.choosePair(LanguagePair(Languages.byCode("hi-IN")!!, Languages.byCode("ml-IN")!!))
        engine.start()
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("namaste")) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        // The main looper is drained until the server has the request, so the stop below lands
        // mid-translation.
        while (!asked.await(10, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()

        // The engine stops before the answer is released; 30 rounds of 10 ms then give the late
        // reply about 300 ms to arrive.
        engine.stop()
        answer.countDown()
        repeat(30) { Thread.sleep(10); ShadowLooper.idleMainLooper() }
        relay.stop(0)
        // The late reply adds no line, and the interrupted request raises no trouble.
        assertNull(conversation.trouble)
        assertTrue(conversation.lines.isEmpty())
    }
}
