/*
 * Implements TranslationService by handing each request to the on-phone or internet translator
 * according to the pair's support, and closes both together.
 */
package com.ixvonex.vaanibridge

/**
 * Routes a request by the pair's support:
 *   works offline -> OnPhoneTranslator
 *   needs internet -> InternetTranslator
 *   same language or not possible -> TranslationFailed, explained in plain words
 */
class Translators(
    private val onPhone: OnPhoneTranslator,
    private val overInternet: InternetTranslator,
) : TranslationService {

    @Throws(TranslationFailed::class)
    override suspend fun translate(text: String, pair: LanguagePair): Translated {
        // Blank text returns an empty result before the support check, so it never throws, even
        // for a same-language pair.
        val clean = text.trim()
        if (clean.isEmpty()) return Translated("", usedInternet = false, millis = 0)
        return when (pair.support) {
            PairSupport.WORKS_OFFLINE -> onPhone.translate(clean, pair)
            PairSupport.NEEDS_INTERNET -> overInternet.translate(clean, pair)
            PairSupport.SAME_LANGUAGE -> throw TranslationFailed(
                "Both languages are the same — nothing to translate.",
            )
            PairSupport.NOT_POSSIBLE -> throw TranslationFailed(
                "${pair.from.displayName} to ${pair.to.displayName} " +
                    "cannot be translated yet.",
            )
        }
    }

    /**
     * Only offline-capable pairs are prepared; for any other pair this does nothing.
     */
    override suspend fun prepare(pair: LanguagePair) {
        if (pair.support == PairSupport.WORKS_OFFLINE) onPhone.prepare(pair)
    }

    /**
     * The on-phone translator is asked whatever the pair's support.
     */
    override fun readyOffline(pair: LanguagePair): Boolean = onPhone.readyOffline(pair)

    override fun close() {
        onPhone.close()
        overInternet.close()
    }
}
