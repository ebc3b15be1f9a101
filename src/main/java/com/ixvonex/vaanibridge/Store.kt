/*
 * Keeps the app's settings, language choices, recent pairs and starred pairs in private
 * SharedPreferences, and the conversation log as a JSON array in a file in app storage. Each
 * setter writes through with apply(), so every assignment is saved on its own. Setting pair writes
 * the speaking and hearing languages and then moves the pair to the front of the recent list. add
 * reads the whole log, appends one line and rewrites the file. forgetEverything empties both
 * stores.
 */
package com.ixvonex.vaanibridge

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import org.json.JSONArray

/** Everything VaaniBridge remembers, kept on the phone. */
class Store(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("vaanibridge", Context.MODE_PRIVATE)
    private val historyFile = File(context.filesDir, "conversation.json")

    // ---- My language & set-up ----

    var myLanguage: Language
        get() = Languages.byCodeOr(prefs.getString("mine", null), Languages.DEFAULT)
        set(v) { prefs.edit().putString("mine", v.code).apply() }

    /** True once the person has chosen their language; before that the
     *  defaults are in use. */
    val chosenYet: Boolean
        get() = prefs.contains("mine")

    // ---- Current pair ----

    var speaking: Language
        get() = Languages.byCodeOr(prefs.getString("speaking", null), Languages.ALL[1])
        set(v) { prefs.edit().putString("speaking", v.code).apply() }

    /**
     * Falls back to myLanguage, so until hearing is set it follows whatever myLanguage returns.
     */
    var hearing: Language
        get() = Languages.byCodeOr(prefs.getString("hearing", null), myLanguage)
        set(v) { prefs.edit().putString("hearing", v.code).apply() }

    /**
     * The getter builds a new LanguagePair from the two stored codes on each read. The setter
     * writes speaking, then hearing, then records the pair.
     */
    var pair: LanguagePair
        get() = LanguagePair(speaking, hearing)
        set(p) { speaking = p.from; hearing = p.to; remember(p) }

    // ---- Recently used pairs ----

    fun recentPairs(): List<LanguagePair> {
        // Entries are separated by "|", and each is split on ">" into two codes. An empty value
        // gives no entries, and an entry whose codes do not resolve is skipped.
        val raw = prefs.getString("recent", "") ?: ""
        return raw.split("|").filter { it.isNotBlank() }.mapNotNull { entry ->
            val parts = entry.split(">")
            val from = Languages.byCode(parts.getOrNull(0)) ?: return@mapNotNull null
            val to = Languages.byCode(parts.getOrNull(1)) ?: return@mapNotNull null
            LanguagePair(from, to)
        }
    }

    private fun remember(p: LanguagePair) {
        // A pair with the same code on both sides is never recorded.
        if (p.from.code == p.to.code) return
        val key = p.key
        // The new key goes first, and distinct keeps the first copy, so a repeat moves to the
        // front. With the list [A,B,C,D,E,F], adding C gives [C,A,B,D,E,F] and adding G gives
        // [G,A,B,C,D,E].
        val updated = (listOf(key) + recentPairs().map { it.key }).distinct().take(6)
        prefs.edit().putString("recent", updated.joinToString("|")).apply()
    }

    // ---- Starred (favourite) pairs ----

    fun favourites(): Set<String> = prefs.getStringSet("stars", emptySet()) ?: emptySet()

    fun toggleFavourite(p: LanguagePair) {
        // The set from getStringSet must not be modified, so a copy is edited and written back.
        val next = favourites().toMutableSet()
        // remove returns false when the key is absent, so the key is added instead; either way,
        // membership flips.
        if (!next.remove(p.key)) next.add(p.key)
        prefs.edit().putStringSet("stars", next).apply()
    }

    // ---- Preferences ----

    var speed: Float
        get() = prefs.getFloat("speed", 1.0f)
        set(v) { prefs.edit().putFloat("speed", v).apply() }

    /** Pause, in milliseconds. */
    var pauseMillis: Long
        get() = prefs.getLong("pause", 700)
        set(v) { prefs.edit().putLong("pause", v).apply() }

    var keepHistory: Boolean
        get() = prefs.getBoolean("keep", true)
        set(v) { prefs.edit().putBoolean("keep", v).apply() }

    // ---- Conversation history ----

    fun history(): List<Line> {
        // A missing file gives an empty list, and so does unreadable or malformed JSON through
        // getOrDefault.
        if (!historyFile.exists()) return emptyList()
        return runCatching {
            val array = JSONArray(historyFile.readText())
            (0 until array.length()).map { Line.fromJson(array.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    fun add(line: Line) {
        if (!keepHistory) return
        // Only the newest 500 lines are kept.
        val updated = (history() + line).takeLast(500)
        // Any write error is swallowed, so add returns normally either way.
        runCatching {
            val array = JSONArray()
            for (l in updated) array.put(l.toJson())
            historyFile.writeText(array.toString())
        }
    }

    fun clearHistory() {
        runCatching { historyFile.delete() }
    }

    /** Delete everything - conversations and all settings. */
    fun forgetEverything() {
        clearHistory()
        // Clearing removes every key, so chosenYet becomes false and each getter returns its
        // default again.
        prefs.edit().clear().apply()
    }
}
