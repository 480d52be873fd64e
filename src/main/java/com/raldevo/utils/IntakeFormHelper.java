package com.raldevo.utils;

/** Helper type of the call intake form (CallIntakeFormActivity holds a field of it, unused). */
public class IntakeFormHelper {
}
