package com.ixvonex.vaanibridge

/**
 * The sharing point. Leave the address blank and the app behaves as before —
 * every phone on its own.
 */
object Relay {
    /**
     * Empty = no sharing (the default). A run points it at a relay with
     * -Dvaanibridge.relay=http://127.0.0.1:PORT/ or by setting it.
     */
    var URL: String = System.getProperty("vaanibridge.relay").orEmpty()

    /**
     * Blank also means off, so an address of only spaces never turns sharing on.
     */
    val ready: Boolean get() = URL.isNotBlank()
}
