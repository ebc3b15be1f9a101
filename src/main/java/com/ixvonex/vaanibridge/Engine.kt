package com.ixvonex.vaanibridge

import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Engine is the part that actually works: it listens, thinks, and speaks.
 *
 * Callers only ever read [state] and ask for things to be done. The ears
 * report back through [EarsWatcher], and [Translators] turns what was heard
 * into the other language.
 *
 * One rule above all others: **while the phone is speaking it isn't listening.**
 * Otherwise it would translate its own words and speak its own translation back,
 * forever. Every branch below keeps that rule.
 */
class Engine(private val context: Context, val store: Store) {

    val translators = Translators(OnPhoneTranslator(), InternetTranslator())
    private val audio = AudioWatch(context)

    /**
     * Main keeps state updates on one thread; SupervisorJob means one failed launch doesn't cancel
     * the other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ears: AndroidEars? = null
    private var work: Job? = null

    private val _state = MutableStateFlow(Conversation(pair = store.pair))
    val state: StateFlow<Conversation> = _state.asStateFlow()

    /**
     * Speaks translations and phrases aloud.
     */
    var speaker: Speaker? = null

    /**
     * Receives what the ears hear and report.
     */
    private val watcher = object : EarsWatcher {

        override fun onHeardSoFar(partial: String) {
            // Only while we're listening: once we're talking we stop hearing.
            if (_state.value.doing == Doing.LISTENING) _state.value = _state.value.copy(heardSoFar = partial)
        }

        override fun onSentence(text: String) {
            // The pair is read once, so a language change during translation can't alter the
            // direction of this sentence.
            val pair = _state.value.pair

            // Stop hearing before translating and speaking: otherwise the
            // phone would translate its own reply and say it back again.
            ears?.pause()
            _state.value = _state.value.copy(doing = Doing.THINKING, heardSoFar = "")

            // Only the newest sentence is worked on; an unfinished earlier one is cancelled.
            work?.cancel()
            work = scope.launch {
                try {
                    val spoken = translators.translate(text, pair)

                    // The line is recorded even if it can't be spoken aloud.
                    val line = Line(System.currentTimeMillis(), pair.from.code, pair.to.code, text, spoken.text)
                    store.add(line)
                    // The on-screen list keeps at most the last 30 lines.
                    _state.value = _state.value.copy(
                        doing = Doing.SPEAKING,
                        lines = (_state.value.lines + line).takeLast(30),
                    )

                    // With no speaker or no voice for the target language, a message is shown and
                    // listening resumes at once.
                    if (speaker?.canSpeak(pair.to) != true) {
                        say(speaker?.missingVoiceMessage(pair.to))
                        backToListening()
                    } else {
                        // Listening resumes only in the completion callback, so the ears stay
                        // paused until the speech ends.
                        speaker?.say(spoken.text, pair.to) { backToListening() }
                    }
                } catch (trouble: TranslationFailed) {
                    // This catch comes first so the failure's own words are shown instead of the
                    // generic message.
                    say(trouble.plainWords)
                    backToListening()
                } catch (stopped: CancellationException) {
                    // A stop or a newer sentence cancelled this one: no trouble to show.
                    throw stopped
                } catch (_: Exception) {
                    say("That sentence could not be translated. Please say it again.")
                    backToListening()
                }
            }
        }

        override fun onTrouble(plainWords: String, fatal: Boolean) {
            say(plainWords)
            // Only fatal trouble ends the session; other trouble just shows the words.
            if (fatal) stop()
        }
    }

    init {
        // The voice check waits until the speaker reports that it started.
        speaker = Speaker(context) { ok ->
            if (!ok) say("The phone's speaking voice could not start.") else checkVoice(_state.value.pair)
        }
        audio.watch { connected -> _state.value = _state.value.copy(headset = connected) }
        // History is trimmed to the same 30-line limit used while running.
        _state.value = _state.value.copy(lines = store.history().takeLast(30))
    }

    // region What callers can ask for

    fun choosePair(pair: LanguagePair) {
        store.pair = pair
        _state.value = _state.value.copy(pair = pair, trouble = null)
        checkVoice(pair)
        scope.launch { translators.prepare(pair) }
    }

    fun swap() = choosePair(_state.value.pair.swapped)

    fun start() {
        val pair = _state.value.pair
        // For an unusable pair, nothing starts and running stays false.
        if (!pair.usable) {
            say(
                if (pair.support == PairSupport.SAME_LANGUAGE) {
                    "Both languages are the same. Choose a different one to hear."
                } else {
                    "${pair.from.displayName} to ${pair.to.displayName} cannot be translated yet."
                }
            )
            return
        }

        speaker?.setSpeed(store.speed)

        // New ears are built on every start, so a changed pause length applies from the next
        // start.
        val fresh = AndroidEars(context, watcher, store.pauseMillis)
        ears = fresh

        _state.value = _state.value.copy(running = true, doing = Doing.LISTENING, heardSoFar = "", trouble = null)

        // Start the background service before the ears begin listening.
        EarService.start(context, pair.arrow)
        scope.launch { translators.prepare(pair) }
        fresh.start(pair.from)
    }

    fun stop() {
        EarService.stop(context)
        // With ears cleared, later ears?.pause() and resume() calls do nothing.
        ears?.stop(); ears = null
        speaker?.stop()
        work?.cancel()
        _state.value = _state.value.copy(running = false, doing = Doing.IDLE, heardSoFar = "")
    }

    fun replay(line: Line) {
        // A line with no target language is not replayed.
        val to = line.to ?: return
        // Read before speaking, so listening resumes only if a session was running when asked.
        val wasRunning = _state.value.running
        ears?.pause()
        speaker?.say(line.spoken, to) { if (wasRunning) ears?.resume() }
    }

    fun sayPhrase(text: String) {
        // Phrases are spoken in the source language.
        val from = _state.value.pair.from
        val wasRunning = _state.value.running
        ears?.pause()
        speaker?.say(text, from) { if (wasRunning) ears?.resume() }
    }

    fun clearTrouble() {
        _state.value = _state.value.copy(trouble = null)
    }

    fun close() {
        stop()
        audio.stop()
        speaker?.close()
        translators.close()
    }

    // endregion

    // region Internal

    private fun backToListening() {
        // If stopped in the meantime, listening is not resumed.
        if (_state.value.running) {
            _state.value = _state.value.copy(doing = Doing.LISTENING)
            ears?.resume()
        }
    }

    private fun say(plainWords: String?) {
        // Sets the trouble text only; nothing is spoken aloud.
        _state.value = _state.value.copy(trouble = plainWords)
    }

    private fun checkVoice(pair: LanguagePair) {
        // With no speaker, the voice is reported as not missing.
        val missing = speaker?.let { !it.canSpeak(pair.to) } ?: false
        _state.value = _state.value.copy(voiceMissing = missing)
    }

    // endregion
}
