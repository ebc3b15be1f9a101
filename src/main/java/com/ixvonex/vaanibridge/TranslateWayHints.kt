/*
 * Lists every shown language with whether it translates on the phone or needs the internet, then
 * adds a faint note about the one-time language file download.
 */
package com.ixvonex.vaanibridge

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Telling the truth BEFORE they start talking:
//   - which languages translate inside the phone, and which need the internet
//   - that the phone downloads a small language file the first time a pair is used
@Composable
fun ColumnScope.TranslateWayHints() {
    // One line for each shown language; only languages that are not ON_PHONE get the warning
    // style.
    Languages.SHOWN.forEach { l ->
        val onPhone = l.translateWay == TranslateWay.ON_PHONE
        // on and warn are always opposite here, so each line is either a green dot with soft text
        // or a gold dot with gold text.
        StatusLine(
            on = onPhone,
            text = l.bothNames + " — " +
                if (onPhone) "translates inside the phone" else "needs the internet",
            warn = !onPhone,
        )
    }
    // Faint because it is a general note, not a warning about one language.
    Hint(
        "The first time you use a pair the phone downloads a small " +
            "language file over wi-fi. After that it works with no signal, " +
            "free, for ever.",
        color = V.Faint,
    )
}
