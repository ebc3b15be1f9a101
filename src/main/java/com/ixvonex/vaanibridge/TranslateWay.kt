package com.ixvonex.vaanibridge

/** How a given language pair will be translated. */
enum class TranslateWay {
    ON_PHONE,

    INTERNET,

    /**
     * No way to translate this pair.
     */
    NONE,
}
