package com.ixvonex.vaanibridge

/** Which language is being chosen right now (the two pickers share one screen). */
enum class Picking { SPEAKING, HEARING, MINE }
