/*
 * The activity fetches an engine from Engines and draws App on it, passing the engine's store as
 * well. App is a Compose screen switcher: a saved Where value picks which screen is shown, and the
 * screens receive callbacks that turn taps into engine calls such as start, stop, swap, replay and
 * choosePair. Conversation state flows one way, from the engine's state flow into every screen. An
 * optional Picking value lays a language sheet over the current screen, and any choice made there
 * rebuilds the language pair from the conversation's current pair. SetupScreen, Logo and
 * LanguageRow are the building blocks for the first-run language choice.
 */
package com.ixvonex.vaanibridge

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** The app's start: the one shared engine, and App drawn over it. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = Engines.of(this)
        setContent { VaaniTheme { App(engine.store, engine) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when leaving for good, not on recreation; a running engine stays.
        if (isFinishing) Engines.closeIfIdle()
    }
}

@Composable
internal fun App(store: Store, engine: Engine) {
    // The engine's state is collected only while the lifecycle is at least started, and each new
    // value recomposes App.
    val conversation by engine.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the current screen across rotation and process recreation. A first
    // run shows SETUP until the store reports that a language was chosen.
    var where by rememberSaveable { mutableStateOf(if (store.chosenYet) Where.HOME else Where.SETUP) }
    // This uses plain remember, so an open language sheet is not restored after recreation.
    var picking by remember { mutableStateOf<Picking?>(null) }
    val context = LocalContext.current
    // The permission is read once when this state is created, and afterwards it changes only
    // through the askMic result.
    var micOk by remember {
        mutableStateOf(context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    val askMic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { micOk = it }
    // The result is ignored, because no screen depends on whether notifications were granted.
    val askNotice = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // This runs once each time App enters composition. The notification permission is requested
    // only on API 33 and later, since older versions have no runtime prompt for it.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= 33 &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            askNotice.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    DisposableEffect(where) {
        // shown captures the screen this effect started with. By the time onDispose runs, where
        // already holds the new screen. For example, TALKING to EAR keeps both checks true and
        // does not stop the engine, while TALKING to HOME stops it. If App itself leaves
        // composition, where still equals shown, so no stop happens here.
        val shown = where
        onDispose {
            // Leaving the listening screens for anything else stops the engine.
            val wasListening = shown == Where.TALKING || shown == Where.EAR
            val isListening = where == Where.TALKING || where == Where.EAR
            if (wasListening && !isListening) engine.stop()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(V.Bg)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        when (where) {
            // Setup writes the choice as both the user's language and the hearing language. It
            // then builds the pair with store.speaking as the source.
            Where.SETUP -> SetupScreen(store) { chosen ->
                store.myLanguage = chosen
                store.hearing = chosen
                engine.choosePair(LanguagePair(store.speaking, chosen))
                where = Where.HOME
            }
            Where.HOME -> HomeScreen(
                conversation,
                store,
                micOk,
                { picking = it },
                engine::swap,
                { ear ->
                    if (!micOk) {
                        // Without the permission, the tap only raises the prompt. The user must
                        // tap again after granting it, because this callback does not start the
                        // engine.
                        askMic.launch(Manifest.permission.RECORD_AUDIO)
                    } else {
                        engine.start()
                        where = if (ear) Where.EAR else Where.TALKING
                    }
                },
                { where = Where.HISTORY },
                { where = Where.SETTINGS },
                { ShareApp.send(context) },
                { engine.choosePair(it) },
                engine::clearTrouble,
            )
            Where.TALKING -> TalkingScreen(
                conversation,
                {
                    // The back path stops the engine itself before returning home.
                    engine.stop()
                    where = Where.HOME
                },
                engine::replay,
                engine::sayPhrase,
                { where = Where.EAR },
                engine::clearTrouble,
            )
            Where.EAR -> EarScreen(
                conversation,
                {
                    engine.stop()
                    where = Where.HOME
                },
                { where = Where.TALKING },
                engine::clearTrouble,
            )
            Where.HISTORY -> HistoryScreen(store, engine::replay, { where = Where.HOME })
            // The settings language action opens the picker in MINE mode.
            Where.SETTINGS -> SettingsScreen(store, conversation, { where = Where.HOME }, { picking = Picking.MINE })
        }

        // The sheet is declared after the screen inside the same Box, so it draws on top of it.
        picking?.let { open ->
            val title = when (open) {
                Picking.SPEAKING -> "Who are you listening to?"
                Picking.HEARING -> "What do you want to hear?"
                Picking.MINE -> "Your own language"
            }
            val current = when (open) {
                Picking.SPEAKING -> conversation.pair.from
                Picking.HEARING -> conversation.pair.to
                Picking.MINE -> store.myLanguage
            }
            // For SPEAKING, the opposite side is the target language. HEARING and MINE both pass
            // the source as the other side.
            val other = when (open) {
                Picking.SPEAKING -> conversation.pair.to
                else -> conversation.pair.from
            }
            LanguageSheet(
                title,
                current,
                other,
                { language ->
                    when (open) {
                        Picking.SPEAKING -> engine.choosePair(LanguagePair(language, conversation.pair.to))
                        Picking.HEARING -> engine.choosePair(LanguagePair(conversation.pair.from, language))
                        // Unlike setup, this changes the user's language and the pair's target but
                        // does not write store.hearing.
                        Picking.MINE -> {
                            store.myLanguage = language
                            engine.choosePair(LanguagePair(conversation.pair.from, language))
                        }
                    }
                    // Clearing picking after a choice closes the sheet. The dismiss callback below
                    // clears it the same way.
                    picking = null
                },
                { picking = null },
            )
        }
    }
}

@Composable
private fun SetupScreen(store: Store, onChosen: (Language) -> Unit) {
    // The selection starts from the stored language and lives only in this composition. It is not
    // saved, and nothing is written until CONTINUE.
    val selected = remember { mutableStateOf(store.myLanguage) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Logo()
        Text(
            "Which language do you want to hear?",
            color = V.Ink, fontSize = 23.sp, fontWeight = FontWeight.Bold,
            lineHeight = 31.sp, modifier = Modifier.padding(top = 20.dp),
        )
        Hint("Whatever the other person speaks, you will hear it in this language. You can change it any time.")

        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            for (language in Languages.SHOWN) {
                // Rows are matched by language code rather than object equality, so a different
                // instance with the same code still shows as picked.
                val picked = language.code == selected.value.code
                LanguageRow(language, picked) { selected.value = language }
            }
        }

        Panel(border = V.Line) {
            Hint("Languages marked \"needs internet\" are translated online.")
        }
        Box(Modifier.padding(top = 6.dp, bottom = 20.dp)) {
            // CONTINUE always passes the current selection, even if the user never touched a row,
            // which keeps the stored language.
            BigButton("CONTINUE") { onChosen(selected.value) }
        }
    }
}

@Composable
fun Logo() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(Brush.linearGradient(listOf(V.Teal, Color(0xFF3B82F6)))),
            contentAlignment = Alignment.Center,
        ) {
            Text("V", color = V.OnTeal, fontSize = 19.sp, fontWeight = FontWeight.Black)
        }
        Column {
            Text("VaaniBridge", color = V.Ink, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text("Understand every conversation.", color = V.Muted, fontSize = 12.5.sp)
        }
    }
}

@Composable
fun LanguageRow(language: Language, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) V.Panel2 else V.Panel)
            .border(1.dp, if (selected) V.Teal else V.Line, RoundedCornerShape(14.dp))
            .clickable(onClickLabel = language.displayName, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(language.flag, fontSize = 20.sp)
        // weight(1f) gives the name column all leftover width, which pushes the internet badge and
        // check mark to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(language.nativeName, color = if (selected) V.Teal else V.Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(language.displayName, color = V.Muted, fontSize = 12.5.sp)
        }
        // Only languages whose translateWay is INTERNET get the badge. This matches the hint shown
        // on the setup screen.
        if (language.translateWay == TranslateWay.INTERNET) {
            Text("needs internet", color = V.Gold, fontSize = 11.sp)
        }
        // The check mark appears only on the selected row, alongside its teal border and name.
        if (selected) Text("\u2713", color = V.Teal, fontSize = 18.sp, fontWeight = FontWeight.Black)
    }
}
