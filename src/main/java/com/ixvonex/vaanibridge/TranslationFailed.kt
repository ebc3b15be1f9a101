package com.ixvonex.vaanibridge

/** Raised when a translation cannot be produced. */
class TranslationFailed(
    /** A short, plain-language reason that can be shown to the person. */
    val plainWords: String,
    cause: Throwable? = null,
) : Exception(plainWords, cause)
