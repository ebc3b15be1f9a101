package com.ixvonex.vaanibridge

/** A translator, as much of it as the rest of the app needs. */
interface TranslationService {

    /**
     * Its plainWords can be shown to the person as they are.
     */
    @Throws(TranslationFailed::class)
    suspend fun translate(text: String, pair: LanguagePair): Translated

    /** Gets ready to translate [pair] without a connection, where that applies. */
    suspend fun prepare(pair: LanguagePair)

    /** True when [pair] can be translated without a connection. */
    fun readyOffline(pair: LanguagePair): Boolean

    fun close()
}
