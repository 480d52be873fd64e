package com.raldevo.adapters;

/** The intake form's topic/block choice; the form keeps fields of this type only. */
public class BlockAdapter {
}
