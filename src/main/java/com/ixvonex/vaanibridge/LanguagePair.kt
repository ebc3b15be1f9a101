package com.ixvonex.vaanibridge

/** A translation direction, from one language to another. */
data class LanguagePair(val from: Language, val to: Language) {
    /** Reverses the direction - your turn ↔ their turn. */
    val swapped: LanguagePair get() = LanguagePair(to, from)

    /** Stable id for the pair, e.g. "kn-IN>en-IN". */
    val key: String get() = "${from.code}>${to.code}"

    val arrow: String get() = "${from.displayName} → ${to.displayName}"

    val support: PairSupport
        get() = when {
            // Checked first, so a language paired with itself is SAME_LANGUAGE even when its way
            // is NONE.
            from.code == to.code -> PairSupport.SAME_LANGUAGE
            from.translateWay == TranslateWay.NONE ||
                to.translateWay == TranslateWay.NONE -> PairSupport.NOT_POSSIBLE
            // Only two on-phone languages work offline. Any pair with an INTERNET side needs the
            // connection.
            from.translateWay == TranslateWay.ON_PHONE &&
                to.translateWay == TranslateWay.ON_PHONE -> PairSupport.WORKS_OFFLINE
            else -> PairSupport.NEEDS_INTERNET
        }

    val worksOffline: Boolean get() = support == PairSupport.WORKS_OFFLINE
    /**
     * Excludes SAME_LANGUAGE and NOT_POSSIBLE.
     */
    val usable: Boolean
        get() = support == PairSupport.WORKS_OFFLINE || support == PairSupport.NEEDS_INTERNET
}
