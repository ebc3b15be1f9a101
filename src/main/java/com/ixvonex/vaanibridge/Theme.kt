/*
 * Wraps content in a dark Material 3 colour scheme whose primary, background, surface and error
 * roles come from V; other roles keep darkColorScheme's defaults.
 */
package com.ixvonex.vaanibridge

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** Dark Material theme built from the colours in [V]. */
@Composable
fun VaaniTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = V.Teal,
            onPrimary = V.OnTeal,
            background = V.Bg,
            surface = V.Panel,
            onSurface = V.Ink,
            error = V.Red,
        ),
        content = content,
    )
}
