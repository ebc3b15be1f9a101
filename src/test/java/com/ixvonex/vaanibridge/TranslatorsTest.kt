package com.ixvonex.vaanibridge

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import relay.start as startRelay

/** How a pair is translated: on the phone, over the relay, or not at all. */
class TranslatorsTest {
    private val translators = Translators(OnPhoneTranslator(), InternetTranslator())
    private fun language(code: String) = Languages.byCode(code)!!
    private val hindi = language("hi-IN")
    private val tamil = language("ta-IN")
    private val malayalam = language("ml-IN")
    /**
     * A made-up language with TranslateWay.NONE, used to reach the same-language and not-possible
     * cases.
     */
    private val nowhere = Language("xx-XX", "xx", "Nowhere", "Nowhere", "", TranslateWay.NONE)
    private fun failure(text: String, pair: LanguagePair) =
        assertThrows(TranslationFailed::class.java) { runBlocking { translators.translate(text, pair) } }.plainWords

    @After
    fun end() {
        // Cleared so that a relay URL set by one test does not leak into tests that expect none.
        Relay.URL = ""
    }

    @Test
    fun onPhonePairGetsItsFilesThenTranslatesOffline() = runBlocking {
        val pair = LanguagePair(hindi, tamil)
        assertFalse(translators.readyOffline(pair))
        // Translating fetches the missing language files first, which readyOffline then sees; the
        // stub's output shows that the padding spaces were trimmed.
        val out = translators.translate(" namaste ", pair)
        assertEquals(Translated("[ta] namaste", usedInternet = false, millis = out.millis), out)
        assertTrue(translators.readyOffline(pair))

        // prepare alone makes a pair ready offline; Tamil is already there, so only Telugu is new.
        translators.prepare(pair.swapped.copy(to = language("te-IN")))
        assertTrue(translators.readyOffline(LanguagePair(tamil, language("te-IN"))))
    }

    @Test
    fun internetPairWithNoRelayIsNotSwitchedOnYet() {
        assertEquals(
            "Malayalam needs the internet service, which is not switched on yet. The other languages work now.",
            failure("namaste", LanguagePair(hindi, malayalam)),
        )
    }

    @Test
    fun internetPairGoesThroughTheRelay() {
        val relay = startRelay()
        // Port 0 gave the relay a free port, which is read back here to build the URL.
        Relay.URL = "http://127.0.0.1:${relay.address.port}/"
        val out = runBlocking { translators.translate("namaste", LanguagePair(hindi, malayalam)) }
        assertEquals("[ml] namaste", out.text)
        assertTrue(out.usedInternet)

        // Once the relay is stopped, the call fails as no internet, not as the not-switched-on
        // case.
        relay.stop(0)
        assertEquals("No internet — Malayalam needs a connection.", failure("namaste", LanguagePair(hindi, malayalam)))
    }

    @Test
    fun pairSupportDecidesTheWay() {
        assertEquals(PairSupport.WORKS_OFFLINE, LanguagePair(hindi, tamil).support)
        assertEquals(PairSupport.NEEDS_INTERNET, LanguagePair(malayalam, tamil).support)
        assertEquals(PairSupport.SAME_LANGUAGE, LanguagePair(nowhere, nowhere).support)
        assertEquals(PairSupport.NOT_POSSIBLE, LanguagePair(hindi, nowhere).support)

        // Blank text in a same-language pair gives empty text, while non-blank text in the same
        // pair fails.
        assertEquals("", runBlocking { translators.translate("  ", LanguagePair(tamil, tamil)) }.text)
        assertEquals("Both languages are the same — nothing to translate.", failure("hi", LanguagePair(tamil, tamil)))
        assertEquals("Hindi to Nowhere cannot be translated yet.", failure("hi", LanguagePair(hindi, nowhere)))
    }
}
