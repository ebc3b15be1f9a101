package com.ixvonex.vaanibridge

/**
 * One snapshot of the conversation. The pair has no default, so every instance must name its
 * languages.
 */
data class Conversation(
    val running: Boolean = false,
    val doing: Doing = Doing.IDLE,
    val pair: LanguagePair,
    val heardSoFar: String = "",
    val lines: List<Line> = emptyList(),
    val trouble: String? = null,
    val headset: Headset = Headset(false, null),
    /** True when a chosen language has no voice, so nothing can be read
     *  aloud in that language. */
    val voiceMissing: Boolean = false,
)
