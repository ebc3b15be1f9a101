/*
 * Builds the home, talking, ear, history and settings screens on one scrolling Page. Each screen
 * reads a Conversation for the engine's progress and a Store for saved choices. Engine actions are
 * always handed up through callbacks. Writes for favourites and settings go straight to the Store
 * here, followed by a local state change so the screen redraws with the stored values. Any
 * LineCard can be tapped to replay its line.
 */
package com.ixvonex.vaanibridge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The scrolling page every screen is drawn on. */
@Composable
private fun Page(content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the 20dp padding scrolls with the content instead of
    // staying fixed at the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

@Composable
private fun Title(text: String) {
    Text(text, color = V.Ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

/** The pair's arrow and what the engine is doing. */
@Composable
private fun PairDoing(conversation: Conversation) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The arrow takes the leftover width through weight, which pushes the doing words to the
        // right edge.
        Text(conversation.pair.arrow, color = V.Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text(conversation.doing.words, color = V.Teal, fontSize = 14.sp)
    }
}

@Composable
private fun LineCard(line: Line, onReplay: (Line) -> Unit) {
    // The whole card is the replay button, and onClickLabel gives accessibility services the word
    // Replay for it.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(V.Panel)
            .clickable(onClickLabel = "Replay", role = Role.Button) { onReplay(line) }
            .padding(12.dp),
    ) {
        Text(line.heard, color = V.Muted, fontSize = 13.sp)
        Text(line.spoken, color = V.Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun HomeScreen(
    conversation: Conversation,
    store: Store,
    micOk: Boolean,
    onPick: (Picking) -> Unit,
    onSwap: () -> Unit,
    onStart: (ear: Boolean) -> Unit,
    onHistory: () -> Unit,
    onSettings: () -> Unit,
    onShare: () -> Unit,
    onChoose: (LanguagePair) -> Unit,
    onClearTrouble: () -> Unit,
) {
    // The stars live in the store; this copy redraws them when one is toggled.
    var stars by remember { mutableStateOf(store.favourites()) }
    val pair = conversation.pair
    Page {
        Logo()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Hint("They speak")
                // Both sides pass false for chosen; the Picking value tells the caller which
                // side's sheet to open.
                LanguageRow(pair.from, false) { onPick(Picking.SPEAKING) }
            }
            Link("\u21C4", onClick = onSwap)
            Column(Modifier.weight(1f)) {
                Hint("You hear")
                LanguageRow(pair.to, false) { onPick(Picking.HEARING) }
            }
        }
        Panel { HomeScreenPanelContent(conversation, pair, micOk) }
        Trouble(conversation.trouble, onClearTrouble)
        // START and EAR MODE share onStart and differ only in the ear flag.
        BigButton("START") { onStart(false) }
        Link("EAR MODE") { onStart(true) }

        // recentPairs is read again on every recomposition, unlike the stars, which are held in
        // remembered state.
        val recent = store.recentPairs()
        if (recent.isNotEmpty()) Hint("Recent pairs")
        for (p in recent) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    p.arrow, color = V.Soft, fontSize = 14.sp,
                    modifier = Modifier.weight(1f).clickable(role = Role.Button) { onChoose(p) }.padding(vertical = 8.dp),
                )
                // favourites holds pair keys such as hi-IN>te-IN, so membership is tested with
                // p.key, not with the pair itself.
                Link(if (p.key in stars) "\u2605" else "\u2606", V.Gold) {
                    store.toggleFavourite(p)
                    // Reading the set back after the toggle, instead of flipping the local copy,
                    // keeps the star matching what the store now holds.
                    stars = store.favourites()
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Link("HISTORY", onClick = onHistory)
            Link("SETTINGS", onClick = onSettings)
            Link("SHARE", onClick = onShare)
        }
    }
}

@Composable
fun TalkingScreen(
    conversation: Conversation,
    onStop: () -> Unit,
    onReplay: (Line) -> Unit,
    onPhrase: (String) -> Unit,
    onEar: () -> Unit,
    onClearTrouble: () -> Unit,
) {
    Page {
        PairDoing(conversation)
        // A blank heardSoFar hides the line completely, so no empty gap is left.
        if (conversation.heardSoFar.isNotBlank()) Text(conversation.heardSoFar, color = V.Soft, fontSize = 15.sp)
        Trouble(conversation.trouble, onClearTrouble)
        for (line in conversation.lines) LineCard(line, onReplay)
        // Phrases come in the pair's from language, the other person's, and an empty list also
        // hides the hint above them.
        val phrases = Phrases.forLanguage(conversation.pair.from)
        if (phrases.isNotEmpty()) Hint("Say for me, in ${conversation.pair.from.displayName}")
        // The meaning is the label shown; only the phrase text goes to onPhrase.
        for ((meaning, phrase) in phrases) Link(meaning, V.Soft) { onPhrase(phrase) }
        BigButton("STOP", onStop)
        Link("EAR MODE", onClick = onEar)
    }
}

@Composable
fun EarScreen(
    conversation: Conversation,
    onStop: () -> Unit,
    onTalking: () -> Unit,
    onClearTrouble: () -> Unit,
) {
    Page {
        PairDoing(conversation)
        // Only the newest line's spoken text is shown, in large type; before any line exists, a
        // waiting message is shown.
        Text(
            conversation.lines.lastOrNull()?.spoken ?: "Waiting for the first sentence…",
            color = V.Ink, fontSize = 30.sp, fontWeight = FontWeight.Bold, lineHeight = 38.sp,
        )
        if (conversation.heardSoFar.isNotBlank()) Text(conversation.heardSoFar, color = V.Soft, fontSize = 15.sp)
        Trouble(conversation.trouble, onClearTrouble)
        BigButton("STOP", onStop)
        Link("BACK TO TALKING", onClick = onTalking)
    }
}

@Composable
fun HistoryScreen(store: Store, onReplay: (Line) -> Unit, onBack: () -> Unit) {
    // remember reads the history once per visit to the screen, so lines saved while it is open
    // only appear after leaving and coming back.
    val lines = remember { store.history() }
    Page {
        Title("History")
        if (lines.isEmpty()) Hint("Nothing saved yet.")
        // asReversed is a reversed view of the list, so the last added line is drawn first without
        // copying it.
        for (line in lines.asReversed()) {
            // When a code is unknown to Languages, the raw code is shown in place of the name.
            Hint("${line.from?.displayName ?: line.fromCode} \u2192 ${line.to?.displayName ?: line.toCode}", V.Faint)
            LineCard(line, onReplay)
        }
        Link("BACK", onClick = onBack)
    }
}

/** A row of plain choices, the chosen one in teal. */
@Composable
private fun <T> Choices(options: List<Pair<String, T>>, chosen: T, onChoose: (T) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Options are matched with ==, so the stored Float or Long must equal one option exactly;
        // a stored value that is not in the list leaves no choice teal.
        for ((word, value) in options) Link(word, if (value == chosen) V.Teal else V.Muted) { onChoose(value) }
    }
}

@Composable
fun SettingsScreen(store: Store, conversation: Conversation, onBack: () -> Unit, onPickMine: () -> Unit) {
    // Bumped after each change, so the store is read again.
    var changes by remember { mutableIntStateOf(0) }
    // change runs the store write and then bumps changes, a state value, so the Page recomposes
    // and reads every store value again.
    fun change(action: () -> Unit) { action(); changes++ }
    Page {
        Title("Settings")
        // Reading changes here ties this content to it, so each bump redraws the store values
        // below. The count starts at zero and only grows, so the hint shows.
        if (changes >= 0) Hint("Your own language")
        LanguageRow(store.myLanguage, true, onPickMine)

        Hint("Speaking speed (from the next start)")
        Choices(listOf("SLOW" to 0.75f, "NORMAL" to 1.0f, "FAST" to 1.25f), store.speed) { change { store.speed = it } }
        Hint("Pause that ends a sentence (from the next start)")
        Choices(listOf("SHORT" to 500L, "NORMAL" to 700L, "LONG" to 1200L), store.pauseMillis) { change { store.pauseMillis = it } }
        Hint("Keep history")
        Choices(listOf("ON" to true, "OFF" to false), store.keepHistory) { change { store.keepHistory = it } }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Link("CLEAR HISTORY", V.Red) { change { store.clearHistory() } }
            Link("FORGET EVERYTHING", V.Red) { change { store.forgetEverything() } }
        }

        // When no engine exists yet, peek gives null and orEmpty turns the message into empty
        // text, so the gold panel can still appear with nothing in it.
        if (conversation.voiceMissing) {
            Panel(border = V.Gold) {
                Hint(Engines.peek()?.speaker?.missingVoiceMessage(conversation.pair.to).orEmpty(), V.Gold)
            }
        }
        // TranslateWayHints and PrivacyNote extend ColumnScope, so they draw straight into the
        // Panel's column.
        Panel {
            TranslateWayHints()
            PrivacyNote()
        }
        Link("BACK", onClick = onBack)
    }
}
