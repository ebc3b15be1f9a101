/*
 * Sends text to the relay over HTTP and returns the translation with how long the round trip took.
 * The call runs on the IO dispatcher. It first checks the relay switch, then posts the text and
 * both language codes as JSON. It reads the "text" field from the reply. Errors inside the request
 * reach the caller as TranslationFailed with a short user-facing message.
 */
package com.ixvonex.vaanibridge

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Translates through the internet service for languages that have no
 * on-phone translation. Fails with a readable [TranslationFailed] when the
 * service is not switched on, cannot be reached, or returns nothing.
 */
class InternetTranslator {

    suspend fun translate(text: String, pair: LanguagePair): Translated =
        withContext(Dispatchers.IO) {
            // This check comes before any connection is opened, so no network is used while the
            // relay is off.
            if (!Relay.ready)
                throw TranslationFailed(
                    "${pair.to.displayName} needs the internet service, which is not switched on yet. The other languages work now."
                )
            // The timing covers building the JSON and the whole network exchange, and is passed as
            // the last argument of Translated.
            val t0 = System.currentTimeMillis()
            val json = JSONObject()
                .put("text", text)
                .put("from", pair.from.translateCode)
                .put("to", pair.to.translateCode)
                .toString()
            val conn = URL(Relay.URL).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            // The limits are 8 s to connect and 12 s per read. A timeout throws inside the try and
            // is reported through the generic catch as no internet.
            conn.connectTimeout = 8_000
            conn.readTimeout = 12_000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            try {
                conn.outputStream.use {
                    it.write(json.toByteArray(Charsets.UTF_8))
                }
                val code = conn.responseCode
                // The body is read from the error stream on failure codes.
                val body = (if (code in 200..299) conn.inputStream
                 else conn.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                    .orEmpty()
                // The error body is read and then discarded, so a failure status always gives the
                // same message.
                if (code !in 200..299)
                    throw TranslationFailed(
                        "The translation service did not answer. Please try again."
                    )
                // A body that is empty or not JSON makes JSONObject throw, which the generic catch
                // reports as no internet. A missing "text" field becomes an empty string and is
                // caught below.
                val out = JSONObject(body).optString("text").trim()
                if (out.isEmpty())
                    throw TranslationFailed(
                        "Nothing came back from the translation service."
                    )
                Translated(
                    out,
                    true,
                    System.currentTimeMillis() - t0
                )
            } catch (e: TranslationFailed) {
                // Rethrowing here keeps the specific messages above from being replaced by the
                // generic one.
                throw e
            } catch (e: Exception) {
                throw TranslationFailed(
                    "No internet \u2014 ${pair.to.displayName} needs a connection.",
                    e
                )
            } finally {
                // This runs on success and on every thrown failure alike.
                conn.disconnect()
            }
        }

    fun close() {
        // Holds no resources; nothing to tear down.
    }
}
