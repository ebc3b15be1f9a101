package com.ixvonex.vaanibridge

/** Whether a language pair can be translated, and how. */
enum class PairSupport { WORKS_OFFLINE, NEEDS_INTERNET, SAME_LANGUAGE, NOT_POSSIBLE }
