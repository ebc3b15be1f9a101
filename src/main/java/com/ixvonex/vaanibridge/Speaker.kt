/*
 * Speaks translated lines aloud through Android's TextToSpeech. The engine starts in init and
 * reports through onReady once its setup callback runs. Until then, canSpeak and say treat the
 * speaker as not ready. say picks the language and speaks with QUEUE_FLUSH, then keeps the
 * caller's finish callback in whenDone, which the progress listener calls on done or on error.
 */
package com.ixvonex.vaanibridge

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.UUID

/**
 * Speaks the translation aloud in the language being heard.
 */
class Speaker(context: Context, private val onReady: (Boolean) -> Unit) {

    private var engine: TextToSpeech? = null
    private var ready = false

    /** Called when a line has finished being spoken (or failed). */
    internal var whenDone: (() -> Unit)? = null

    init {
        // The setup callback runs after construction, so ready stays false until it reports. The
        // audio attributes and listener are attached whatever the status is.
        engine = TextToSpeech(context.applicationContext) { status ->
            ready = status == TextToSpeech.SUCCESS
            engine?.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build())
            engine?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                // Done and both error overloads call the same whenDone. This releases a waiting
                // caller whether speaking succeeds or fails.
                override fun onDone(utteranceId: String?) { whenDone?.invoke() }
                @Deprecated("kept for older phones") override fun onError(utteranceId: String?) { whenDone?.invoke() }
                override fun onError(utteranceId: String?, errorCode: Int) { whenDone?.invoke() }
            })
            onReady(ready)
        }
    }

    /** Is there a voice for this language on THIS phone? */
    fun canSpeak(language: Language): Boolean {
        val tts = engine ?: return false
        if (!ready) return false
        // If this check throws, it counts as missing data, so canSpeak answers false instead of
        // failing.
        val result = runCatching { tts.isLanguageAvailable(language.locale) }
            .getOrElse { TextToSpeech.LANG_MISSING_DATA }
        return result == TextToSpeech.LANG_AVAILABLE ||
            result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
            result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
    }

    fun missingVoiceMessage(language: Language): String =
        "This phone has no ${language.displayName} voice yet. " +
            "Open the phone's settings — Text-to-speech — and download ${language.displayName}, " +
            "or choose another language to hear."

    fun setSpeed(rate: Float) {
        runCatching { engine?.setSpeechRate(rate) }
    }

    fun say(text: String, language: Language, onFinished: () -> Unit) {
        val tts = engine
        if (tts == null || !ready || text.isBlank()) {
            onFinished()
            return
        }
        val set = runCatching { tts.setLanguage(language.locale) }.getOrDefault(TextToSpeech.LANG_NOT_SUPPORTED)
        // If the voice is missing, do NOT speak in the wrong language — finish straight away.
        if (set == TextToSpeech.LANG_NOT_SUPPORTED || set == TextToSpeech.LANG_MISSING_DATA) {
            onFinished()
            return
        }
        // whenDone holds a single callback, so a second say replaces the first caller's callback.
        // QUEUE_FLUSH then drops any line still queued or playing.
        whenDone = onFinished
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    fun stop() { runCatching { engine?.stop() } }

    fun close() {
        runCatching { engine?.stop() }
        runCatching { engine?.shutdown() }
        // Once engine is null, canSpeak returns false and say calls onFinished straight away.
        engine = null
    }
}
