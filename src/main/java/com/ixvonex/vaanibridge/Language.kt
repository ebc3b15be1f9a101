package com.ixvonex.vaanibridge

import java.util.Locale

/**
 * A language you can pick for yourself or for the person you're talking to.
 *
 * code: the BCP-47 tag of the language (e.g. "kn-IN"), also used for its [locale].
 * translateCode: the short code sent for translation (e.g. "kn").
 */
data class Language(
    val code: String,
    val translateCode: String,
    val displayName: String,
    val nativeName: String,
    val flag: String,
    val translateWay: TranslateWay
) {
    /**
     * Built anew from code on each read. For example, "kn-IN" gives language "kn" and region "IN".
     */
    val locale: Locale get() = Locale.forLanguageTag(code)

    /** "Kannada · ಕನ್ನಡ" - shown in the chooser so both names are readable. */
    val bothNames: String
        get() = if (nativeName == displayName) displayName else "$displayName · $nativeName"
}
