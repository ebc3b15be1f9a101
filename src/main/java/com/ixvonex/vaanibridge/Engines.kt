package com.ixvonex.vaanibridge

import android.content.Context

/**
 * One Engine for the whole app, shared by everything that asks for it.
 */
object Engines {

    private var engine: Engine? = null

    fun of(context: Context): Engine {
        // The application context is held so the shared engine keeps no Activity alive.
        val app = context.applicationContext

        engine?.let { return it }

        val fresh = Engine(app, Store(app))
        engine = fresh
        return fresh
    }

    /** Existing engine if any. */
    fun peek(): Engine? = engine

    /**
     * Drop the engine (closing it cleanly) if nothing is running.
     *
     * A running engine is never touched.
     */
    fun closeIfIdle() {
        val idle = engine ?: return
        // A running engine stays in place.
        if (idle.state.value.running) return
        idle.close()
        // Cleared so the next of() builds a fresh engine.
        engine = null
    }
}
