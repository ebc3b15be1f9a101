package com.ixvonex.vaanibridge

import android.content.Context
import android.content.Intent

/**
 * Send the App link to someone.
 *
 * Asks the phone's own share sheet, so the rider sends it however THEY send messages.
 */
object ShareApp {

    /** Where the App lives. */
    const val PAGE = "https://apps.example/vaanibridge/"

    fun send(context: Context) {
        val text = buildString {
            appendLine("VaaniBridge — understand every conversation")
            appendLine("Example Learning Centre, Sampletown")
            appendLine()
            appendLine(
                "Someone speaks Hindi, Tamil, Telugu, English, Kannada or Malayalam —",
            )
            appendLine("you hear it in YOUR language, in your earphones.")
            appendLine()
            appendLine(PAGE)
            appendLine()
            appendLine("Free. Nothing you say leaves your phone.")
        }

        // EXTRA_SUBJECT only shows in apps with a subject field, such as email. The others use
        // EXTRA_TEXT alone.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "VaaniBridge")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // The chooser lets the person pick any app each time. FLAG_ACTIVITY_NEW_TASK lets this
        // start from a context that is not an Activity.
        context.startActivity(
            Intent.createChooser(intent, "Share VaaniBridge")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
