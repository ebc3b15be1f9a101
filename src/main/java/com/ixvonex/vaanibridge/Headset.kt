package com.ixvonex.vaanibridge

/**
 * Whether a headset is connected, and its name if known.
 */
data class Headset(
    val connected: Boolean,
    val name: String?,
) {
    /**
     * What to show for the headset.
     */
    val words: String
        get() = when {
            // A blank name counts as unknown and falls through to the generic label.
            connected && !name.isNullOrBlank() -> name
            connected -> "Bluetooth headset"
            else -> "No headset — the phone's speaker will be used"
        }
}
