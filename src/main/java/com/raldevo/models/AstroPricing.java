/*
 * A type with no fields or methods, only Java's implicit no-argument constructor.
 */
package com.raldevo.models;

public class AstroPricing {
}
