/*
 * Implements TranslationService on an OnDeviceTranslation engine and runs every engine call on the
 * IO dispatcher. translate first checks readyOffline and fetches any missing language file, then
 * asks the engine and times the whole call. prepare runs the same fetch ahead of time but drops
 * its error, so translate reports any failure later. Both paths share fetch, which downloads only
 * the codes that hasFile reports absent.
 */
package com.ixvonex.vaanibridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ondevice.OnDeviceTranslation

/**
 * Translates inside the phone, with no internet. Each language needs a small language file that
 * the phone downloads over wi-fi the first time a pair is used; after that the pair works offline.
 */
class OnPhoneTranslator(private val engine: OnDeviceTranslation = OnDeviceTranslation()) : TranslationService {

    @Throws(TranslationFailed::class)
    override suspend fun translate(text: String, pair: LanguagePair): Translated =
        withContext(Dispatchers.IO) {
            // The clock starts before any download, so on the first use of a pair millis includes
            // the download time.
            val t0 = System.currentTimeMillis()
            // Missing files are fetched first, so the first sentence of a new pair waits for them.
            if (!readyOffline(pair)) {
                // The download error is caught only so it can be rethrown as TranslationFailed
                // with a wi-fi hint; the original error stays attached as the cause.
                runCatching { fetch(pair) }.onFailure {
                    throw TranslationFailed(
                        "The ${pair.arrow} language files could not be downloaded. " +
                            "Connect to wi-fi once and try again.",
                        it,
                    )
                }
            }
            // Any engine error also becomes TranslationFailed, so callers of translate only ever
            // see that one exception type.
            val out = runCatching { engine.translate(text, pair.from.translateCode, pair.to.translateCode) }
                .getOrElse { throw TranslationFailed("That sentence could not be translated on the phone.", it) }
            // usedInternet is always false for this service.
            Translated(out, usedInternet = false, millis = System.currentTimeMillis() - t0)
        }

    /** Never throws: a failure here shows when a sentence is translated. */
    override suspend fun prepare(pair: LanguagePair) {
        // A swallowed failure is not remembered: the next translate checks readyOffline again and
        // retries the fetch.
        withContext(Dispatchers.IO) { runCatching { fetch(pair) } }
    }

    /** True only when both language files are on the phone. */
    override fun readyOffline(pair: LanguagePair): Boolean =
        engine.hasFile(pair.from.translateCode) && engine.hasFile(pair.to.translateCode)

    override fun close() = engine.close()

    private fun fetch(pair: LanguagePair) {
        // Each code is checked on its own, so when only one side's file is missing, only that file
        // is downloaded.
        for (code in listOf(pair.from.translateCode, pair.to.translateCode)) {
            if (!engine.hasFile(code)) engine.download(code)
        }
    }
}
