/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.raldevo.controller;

public interface ChatActionListener {
}
