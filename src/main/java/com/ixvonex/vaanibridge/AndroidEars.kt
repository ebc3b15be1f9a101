package com.ixvonex.vaanibridge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * The phone's own ears: the system speech recognizer.
 *
 * We hand it the CODE of the language to listen in (ml-IN).
 *
 * Its two common failure modes each become ONE plain sentence on screen:
 *   1. THIS PHONE CANNOT LISTEN IN THIS LANGUAGE. Retrying will not help. We stop,
 *      say so, and name the fix: add it in the phone's own voice-typing settings.
 *   2. THE LISTENER NEEDS THE INTERNET FOR THIS LANGUAGE. We keep listening, and
 *      tell them how to download the language for off-line use.
 */
class AndroidEars(
    private val context: Context,
    private val watcher: EarsWatcher,
    /** How long a silence must last before the listener treats the sentence as finished. */
    var pauseMillis: Long = 700L,
) : Ears {

    /**
     * True only between start and stop while the screen is in view; a paused screen reports false
     * even though it will listen again on resume.
     */
    override val listening: Boolean
        get() = wanted && !paused

    private var recognizer: SpeechRecognizer? = null
    private var language: Language = Languages.DEFAULT

    /**
     * [wanted] is true between start and stop; [paused] is true while this screen
     * is not in view. A phone has one microphone, so a paused screen stays silent
     * and only listens again once it is resumed.
     */
    private var wanted = false
    private var paused = false

    private val main = Handler(Looper.getMainLooper())
    private var restarts = 0

    override fun start(language: Language) {
        this.language = language
        wanted = true
        paused = false
        restarts = 0
        // Failures from an earlier session must not count toward the limit of five in this one.
        listenOnce()
    }

    override fun stop() {
        wanted = false
        // Drops restarts already queued by again() or resume(), so nothing reopens the microphone
        // after stop.
        main.removeCallbacksAndMessages(null)
        recognizer?.let { rec ->
            runCatching { rec.cancel() }
            runCatching { rec.destroy() }
        }
        recognizer = null
    }

    /** This screen is no longer being spoken on: take the microphone back. */
    override fun pause() {
        paused = true
        // Only cancels, and keeps the recognizer, so resume() can reuse it without creating a new
        // one.
        runCatching { recognizer?.cancel() }
    }

    /** This screen came back into view: take the microphone again, for THIS language. */
    override fun resume() {
        if (!wanted) return
        paused = false
        // A beat, so the screen that is leaving lets go of the microphone
        // properly before this one asks for it.
        main.postDelayed({ if (wanted && !paused) listenOnce() }, 150L)
    }

    private fun listenOnce() {
        if (!wanted || paused) return
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            watcher.onTrouble(
                "This phone has no speech recognition. Install Google's app from Play Store.",
                fatal = true,
            )
            return
        }
        // One recognizer is made lazily and reused for every listen; stop() destroys it, so the
        // next start builds a fresh one.
        val rec = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(callbacks)
            recognizer = it
        }
        runCatching {
            rec.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.code)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language.code)
                    putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    // Hold the line open across a pause to think — 'e-e-en... nalla...'
                    // must become ONE sentence, not two fragments.
                    putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", pauseMillis)
                    // Both silences use the same length, so a pause shorter than pauseMillis (700
                    // ms by default) does not end the sentence.
                    putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", pauseMillis)
                    putExtra("calling_package", context.packageName)
                },
            )
        }.onFailure {
            watcher.onTrouble(
                "Could not start listening. Please try again.",
                fatal = false,
            )
        }
    }

    private fun again(delay: Long) {
        // Does nothing once stopped or paused, and listenOnce() checks the same flags again when
        // the delay ends.
        if (wanted && !paused) main.postDelayed({ listenOnce() }, delay)
    }

    private val callbacks = object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            // A real result proves the recognizer works, so the count of unexplained failures
            // starts over.
            restarts = 0
            val text = firstResult(results)
            if (text.isNotBlank()) watcher.onSentence(text)
            // Open again almost at once, ready for the next sentence.
            again(60)
        }

        override fun onPartialResults(partial: Bundle?) {
            // The words as they come, before the sentence is finished.
            val words = firstResult(partial)
            if (words.isNotBlank()) watcher.onHeardSoFar(words)
        }

        override fun onError(error: Int) {
            when (error) {
                // ONE on-screen note, and we KEEP listening.
                SpeechRecognizer.ERROR_NETWORK,
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> {
                    watcher.onTrouble(
                        "No internet for ${language.displayName} speech. " +
                            "Download ${language.displayName} for offline speech in the " +
                            "phone's voice settings.",
                        fatal = false,
                    )
                    // Offline is not fatal here, so listening is retried after 1.5 s.
                    again(1500)
                }
                // The one failure retrying CANNOT fix. Stop, and tell them exactly what to do.
                SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED,
                SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> {
                    // No retry is scheduled, because the same language would fail the same way.
                    watcher.onTrouble(
                        "This phone cannot listen in ${language.displayName} yet. " +
                            "Add it in the phone's voice typing languages, or choose another language.",
                        fatal = true,
                    )
                }
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                    watcher.onTrouble(
                        "The app needs permission to use the microphone.",
                        fatal = true,
                    )
                }
                SpeechRecognizer.ERROR_NO_MATCH,
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> again(200)
                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> again(400)
                else -> {
                    // Counts unexplained errors since the last result. Five are retried at 500 ms
                    // each, and the sixth in a row stops.
                    restarts++
                    if (restarts > 5) {
                        watcher.onTrouble(
                            "Listening stopped. Please press start again.",
                            fatal = true,
                        )
                    } else {
                        again(500)
                    }
                }
            }
        }

        override fun onReadyForSpeech(p: Bundle?) {
            watcher.onReadyAgain()
        }

        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(dB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    /**
     * Takes the top hypothesis, or "" when the bundle or list is missing; callers ignore blank
     * text.
     */
    private fun firstResult(bundle: Bundle?): String =
        bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
}
