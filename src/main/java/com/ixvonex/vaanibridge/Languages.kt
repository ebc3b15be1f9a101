/*
 * Holds the fixed catalogue of selectable languages and looks them up by their full tag. The
 * chooser subset and the default are taken by position, so the order of the list decides both.
 */
package com.ixvonex.vaanibridge

object Languages {

    /**
     * Reordering this list changes SHOWN and DEFAULT. Malayalam is sixth and the only INTERNET
     * entry, so it falls inside SHOWN.
     */
    val ALL: List<Language> = listOf(
        Language("kn-IN", "kn", "Kannada", "ಕನ್ನಡ", "🇮🇳", TranslateWay.ON_PHONE),
        Language("hi-IN", "hi", "Hindi", "हिन्दी", "🇮🇳", TranslateWay.ON_PHONE),
        Language("en-IN", "en", "English", "English", "🇬🇧", TranslateWay.ON_PHONE),
        Language("ta-IN", "ta", "Tamil", "தமிழ்", "🇮🇳", TranslateWay.ON_PHONE),
        Language("te-IN", "te", "Telugu", "తెలుగు", "🇮🇳", TranslateWay.ON_PHONE),
        Language("ml-IN", "ml", "Malayalam", "മലയാളം", "🇮🇳", TranslateWay.INTERNET),
        Language("mr-IN", "mr", "Marathi", "मराठी", "🇮🇳", TranslateWay.ON_PHONE),
        Language("bn-IN", "bn", "Bengali", "বাংলা", "🇮🇳", TranslateWay.ON_PHONE),
        Language("gu-IN", "gu", "Gujarati", "ગુજરાતી", "🇮🇳", TranslateWay.ON_PHONE),
        Language("ur-IN", "ur", "Urdu", "اردو", "🇮🇳", TranslateWay.ON_PHONE),
    )

    /** The first six languages of [ALL]. */
    val SHOWN: List<Language> = ALL.take(6)

    /** The first language of [ALL]. */
    val DEFAULT: Language = ALL.first()

    /**
     * The match is exact and case-sensitive on the full tag, so "kn" or null both give null.
     */
    fun byCode(code: String?): Language? = ALL.firstOrNull { it.code == code }

    /**
     * For example, byCodeOr("xx", Languages.DEFAULT) returns Kannada.
     */
    fun byCodeOr(code: String?, fallback: Language): Language =
        byCode(code) ?: fallback
}
