/*
 * Shows a fixed privacy sentence as a Hint; because it extends ColumnScope, it can only be called
 * inside a column's content, as SettingsScreen does.
 */
package com.ixvonex.vaanibridge

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.PrivacyNote() {
    // If a language's translateWay changes, this sentence must change with it, since it names
    // Malayalam as the exception.
    Hint(
        "Nothing you say is sent anywhere. For these languages the phone " +
            "translates by itself, even with no internet — Malayalam is the " +
            "one exception, and the app says so where it matters.",
    )
}
