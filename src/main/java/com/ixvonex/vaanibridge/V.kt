/*
 * Holds the fixed colour palette and the monospace font shared by the interface. VaaniTheme maps
 * Teal, OnTeal, Bg, Panel, Ink and Red into its Material colour scheme.
 */
package com.ixvonex.vaanibridge

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

object V {
    // Surfaces
    val Bg      = Color(0xFF0A0F14)   // the page itself
    val Panel   = Color(0xFF111A22)
    val Panel2  = Color(0xFF16222C)
    val Line    = Color(0xFF22323F)

    // Text
    val Ink     = Color(0xFFEAF2F7)   // primary text
    val Soft    = Color(0xFFB9C9D4)
    val Muted   = Color(0xFF7F95A3)
    val Faint   = Color(0xFF5B6F7C)

    // Accents
    val Teal    = Color(0xFF2FD6C3)
    val OnTeal  = Color(0xFF04231F)
    val Gold    = Color(0xFFF7C948)
    val Green   = Color(0xFF3DD68C)
    val Red     = Color(0xFFE5684D)

    /** Monospaced font family. */
    val Mono: GenericFontFamily = FontFamily.Monospace
}
