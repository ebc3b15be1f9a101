package com.ixvonex.vaanibridge

/** Which screen is showing. */
private enum class Where { SETUP, HOME, TALKING, EAR, HISTORY, SETTINGS }
