package com.ixvonex.vaanibridge

/** What a translation actually produced. */
data class Translated(
    val text: String,
    /** True when the internet translator was used rather than the one on the phone. */
    val usedInternet: Boolean,
    val millis: Long,
)
