/*
 * Handles the SIM_STATE_CHANGED broadcast. It reads the "ss" extra and wraps it with the current
 * time in a SimStateEvent. SimStateHelper.record stores the event, and its returned payload goes
 * to each callback that SimStateRegistry lists.
 */
package com.prirador.tesseract.sim

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.prirador.tesseract.sim.SimStateEvent

import com.prirador.tesseract.sim.SimStateHelper
import com.prirador.tesseract.sim.SimStateRegistry

class PriradorSimStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent also fails this check, because its action reads as null.
        if (intent?.action != "android.intent.action.SIM_STATE_CHANGED") return

        // A missing context or missing extras ends the call with nothing recorded and no callback
        // run.
        val extras = intent.extras ?: return

        context?.let { ctx ->
            // 1️⃣ Read raw value ("null" when absent)
            val rawState = extras.getString("ss").toString()

            // 2️⃣ Build event
            val event = SimStateEvent(
                simState = rawState,
                timestamp = System.currentTimeMillis()
            )

            // 3️⃣ Record event
            val snapshotPayload = SimStateHelper.record(ctx, event)

            // 4️⃣ Notify observers
            SimStateRegistry.callbacks().forEach { callback ->
                callback(snapshotPayload)
            }

            Log.d("TESSERACT", "Sim state receiver called with state: $rawState at ${System.currentTimeMillis()}")
        }
    }
}
