/*
 * Stand-in for the phone's on-device translation engine (on a phone, a translator with
 * downloadable language files, which no reachable registry serves). It cannot translate: it
 * "downloads" a language file once per language code and remembers it, and its answer is the
 * text marked with the target language code.
 */
package ondevice

class OnDeviceTranslation {

    private val files = mutableSetOf<String>()

    /** True once the language file for [code] is on the phone. */
    @Synchronized
    fun hasFile(code: String): Boolean = code in files

    /** Gets the language file for [code]. */
    @Synchronized
    fun download(code: String) {
        files += code
    }

    /** Both language files must be on the phone. */
    @Synchronized
    fun translate(text: String, from: String, to: String): String {
        check(hasFile(from) && hasFile(to)) { "language file missing" }
        return "[$to] $text"
    }

    /** Nothing is held open between calls in this stand-in. */
    fun close() {}
}
