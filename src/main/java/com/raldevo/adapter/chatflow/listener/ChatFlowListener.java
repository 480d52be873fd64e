/*
 * Declares a listener interface with no methods, so implementing it adds no callbacks.
 */
package com.raldevo.adapter.chatflow.listener;

public interface ChatFlowListener {
}
