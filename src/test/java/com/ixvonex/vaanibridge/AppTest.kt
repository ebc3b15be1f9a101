package com.ixvonex.vaanibridge

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The jobs, each through MainActivity as the app starts it. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    @get:Rule val ui = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launch(prepare: Store.() -> Unit = {}) {
        Store(app).prepare()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun end() {
        Engines.peek()?.stop()
        scenario?.close()
        Engines.closeIfIdle()
    }

    @Test
    fun firstRunStoresYourLanguageAndOpensHome() {
        launch()
        for (language in Languages.SHOWN) ui.onNodeWithText(language.displayName).assertExists()
        ui.onNodeWithText("Tamil").performClick()
        ui.onNodeWithText("CONTINUE").performClick()
        ui.onNodeWithText("START").assertExists()
        val store = Store(app)
        assertEquals("ta-IN", store.myLanguage.code)
        assertEquals("hi-IN>ta-IN", store.pair.key)

        scenario?.close()
        launch()
        ui.onNodeWithText("START").assertExists()
    }
}
