package com.prirador.tesseract.sim

/** One SIM state change: the raw "ss" extra and when it was seen. */
data class SimStateEvent(val simState: String, val timestamp: Long)
