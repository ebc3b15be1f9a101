package com.ixvonex.vaanibridge

/** Which screen is showing. */
internal enum class Where { SETUP, HOME, TALKING, EAR, HISTORY, SETTINGS }
