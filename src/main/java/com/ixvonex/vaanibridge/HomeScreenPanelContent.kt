/*
 * Builds the home panel's status lines inside a column in a fixed order: the headset, whether the
 * chosen language pair can be translated right now, the microphone grant, and a missing-voice
 * notice that appears only when the conversation flags one. Each line goes through StatusLine with
 * an on flag, its text and sometimes a warn flag.
 */
package com.ixvonex.vaanibridge

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.HomeScreenPanelContent(
    state: Conversation,
    pair: LanguagePair,
    micAllowed: Boolean,
) {
    // Headset.
    StatusLine(
        on = state.headset.connected,
        text = state.headset.words,
        warn = !state.headset.connected,
    )

    // Can these two languages be translated, this minute?
    when (pair.support) {
        PairSupport.WORKS_OFFLINE -> StatusLine(true, "Works without internet")
        // Of the four pair cases, only this one passes warn as true. The same-language and
        // not-possible cases pass just two arguments.
        PairSupport.NEEDS_INTERNET -> StatusLine(
            false, "${pair.to.displayName} needs the internet to translate", true,
        )
        PairSupport.SAME_LANGUAGE -> StatusLine(
            false, "Both languages are the same — change one",
        )
        PairSupport.NOT_POSSIBLE -> StatusLine(
            false, "This pair cannot be translated yet",
        )
    }

    // The microphone grant.
    StatusLine(
        on = micAllowed,
        text = if (micAllowed) "Microphone ready" else "Microphone permission needed",
        warn = !micAllowed,
    )

    // Voice missing.
    if (state.voiceMissing) {
        StatusLine(
            on = false,
            text = "No ${pair.to.displayName} voice on this phone yet — see Settings",
            warn = true,
        )
    }
}
