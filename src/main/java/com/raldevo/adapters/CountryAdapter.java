package com.raldevo.adapters;

/** The country list adapter that the chat intake form declares fields of; the form never builds one. */
public class CountryAdapter {
}
