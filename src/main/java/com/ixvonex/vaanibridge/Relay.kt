package com.ixvonex.vaanibridge

/**
 * The sharing point. Leave the address blank and the app behaves as before —
 * every phone on its own.
 */
object Relay {
    /** Empty = no sharing (the default). */
    const val URL = ""

    /**
     * Blank also means off, so an address of only spaces never turns sharing on.
     */
    val ready: Boolean get() = URL.isNotBlank()
}
