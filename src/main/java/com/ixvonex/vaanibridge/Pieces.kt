/*
 * Shared Compose pieces for every screen: hints, bordered panels, the big and small tappable
 * actions, a status dot line, the dismissable trouble panel, the words for each Doing step, and
 * the bottom sheet for choosing a language. They keep no state of their own. Colours come from V,
 * and every change goes back to the caller through onClick, onClear, onChoose or onDismiss.
 */
package com.ixvonex.vaanibridge

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Muted by default; callers pass V.Gold or V.Faint to turn a hint into a warning or a side note.
 */
@Composable
fun Hint(text: String, color: Color = V.Muted) {
    Text(text, color = color, fontSize = 13.5.sp, lineHeight = 19.sp)
}

@Composable
fun Panel(border: Color = V.Line, content: @Composable ColumnScope.() -> Unit) {
    // Clip, background and border all use the same 14dp rounded shape, so no corner shows past the
    // border. Padding is applied last, so the content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(V.Panel)
            .border(1.dp, border, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
fun BigButton(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole full-width padded area takes the tap, not just
    // the text.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(V.Teal)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = V.OnTeal, fontSize = 17.sp, fontWeight = FontWeight.Black)
    }
}

/** A plain word that does something, for the smaller actions. */
@Composable
fun Link(text: String, color: Color = V.Teal, onClick: () -> Unit) {
    // The padding after clickable widens the tap target beyond the text itself.
    Text(
        text, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 8.dp, horizontal = 4.dp),
    )
}

/** A dot, green when on, gold for a warning, faint otherwise, and its line of text. */
@Composable
fun StatusLine(on: Boolean, text: String, warn: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // on is checked before warn, so a line that is both on and warn gets a green dot with gold
        // text.
        Box(
            Modifier
                .size(9.dp)
                .clip(CircleShape)
                .background(if (on) V.Green else if (warn) V.Gold else V.Faint)
        )
        Text(text, color = if (warn) V.Gold else V.Soft, fontSize = 14.sp)
    }
}

/** The trouble text, if any, with a way to dismiss it. */
@Composable
fun Trouble(text: String?, onClear: () -> Unit) {
    // Returning early draws nothing, so a null trouble takes no space on the page.
    if (text == null) return
    Panel(border = V.Red) {
        Text(text, color = V.Ink, fontSize = 14.sp)
        // This panel only calls onClear; it keeps showing until the caller's trouble becomes null.
        Link("DISMISS", V.Red, onClear)
    }
}

/** Which step the engine is on, in words. */
val Doing.words: String
    get() = when (this) {
        // The when has no else, so a new Doing value will not compile until it is given words
        // here.
        Doing.IDLE -> "Stopped"
        Doing.LISTENING -> "Listening…"
        Doing.THINKING -> "Translating…"
        Doing.SPEAKING -> "Speaking…"
    }

@Composable
fun LanguageSheet(
    title: String,
    current: Language,
    other: Language,
    onChoose: (Language) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dimmed backdrop fills the screen and pins the sheet to the bottom. Tapping the backdrop
    // is not wired to onDismiss; only CLOSE calls it.
    Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.BottomCenter) {
        // verticalScroll lets a long language list scroll inside the sheet, while the rounded top
        // corners stay on its outer edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(V.Bg)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = V.Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Link("CLOSE", onClick = onDismiss)
            }
            for (language in Languages.SHOWN) {
                // Languages are matched by code. The other side's language is only flagged with a
                // gold hint, and it can still be chosen.
                LanguageRow(language, language.code == current.code) { onChoose(language) }
                if (language.code == other.code) Hint("Same as the other side", V.Gold)
            }
        }
    }
}
