package com.prirador.tesseract.sim

import android.content.Context

/** Keeps the latest SIM state event in private prefs. */
object SimStateHelper {

    private const val PREFS = "tesseract_sim_state"

    /** Stores the event as the latest SIM state and returns the snapshot stored. */
    fun record(context: Context, event: SimStateEvent): Map<String, Any> {
        val snapshot = mapOf("simState" to event.simState, "timestamp" to event.timestamp)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("simState", event.simState)
            .putLong("timestamp", event.timestamp)
            .apply()
        return snapshot
    }
}
