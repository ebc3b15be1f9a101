package com.ixvonex.vaanibridge

/**
 * The microphone: listens in a language and reports what it hears.
 */
interface Ears {
    /** Begin waiting for someone to speak. */
    fun start(language: Language)

    /** Stop listening. */
    fun stop()

    /** Put the microphone down for a while. */
    fun pause()

    /** Listen again. */
    fun resume()

    /**
     * Whether the microphone is live right now.
     */
    val listening: Boolean
}
