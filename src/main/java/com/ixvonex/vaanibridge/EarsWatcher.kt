package com.ixvonex.vaanibridge

/**
 * Only onSentence and onTrouble must be implemented; the other callbacks default to doing nothing.
 */
interface EarsWatcher {
    fun onSentence(text: String)

    /** The words heard so far, before the sentence is finished. */
    fun onHeardSoFar(partial: String) {}

    /** [fatal] means listening has stopped. */
    fun onTrouble(plainWords: String, fatal: Boolean)

    /** Listening is live again. */
    fun onReadyAgain() {}
}
