/*
 * Holds one heard-and-spoken sentence with its time and both language codes, and turns it into and
 * out of JSON using the keys at, from, to, heard and spoken.
 */
package com.ixvonex.vaanibridge

import org.json.JSONObject

/**
 * One sentence of a conversation: what was heard and what was spoken back. The languages are kept
 * by their codes, so a line whose code is unknown has no language.
 */
data class Line(
    val at: Long,
    val fromCode: String,
    val toCode: String,
    val heard: String,
    val spoken: String,
) {
    /**
     * Looked up on every read, so a code that Languages.byCode does not know gives null instead of
     * failing.
     */
    val from: Language? get() = Languages.byCode(fromCode)
    val to: Language? get() = Languages.byCode(toCode)

    fun toJson(): JSONObject = JSONObject()
        .put("at", at).put("from", fromCode).put("to", toCode).put("heard", heard).put("spoken", spoken)

    companion object {
        // Reads the same keys toJson writes; getLong and getString throw JSONException when a key
        // is missing.
        fun fromJson(o: JSONObject) = Line(
            o.getLong("at"), o.getString("from"), o.getString("to"), o.getString("heard"), o.getString("spoken"),
        )
    }
}
