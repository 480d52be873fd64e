/*
 * An empty model type with no fields or methods of its own.
 */
package com.raldevo.models;

public class NotificationItem {
}
