package com.prirador.tesseract.sim

import java.util.concurrent.CopyOnWriteArrayList

/** Observers told of each recorded SIM state snapshot. */
object SimStateRegistry {

    private val callbacks = CopyOnWriteArrayList<(Map<String, Any>) -> Unit>()

    fun callbacks(): MutableList<(Map<String, Any>) -> Unit> = callbacks
}
