/*
 * Language id paired with a language name.
 */
package com.raldevo.models;

public class LanguageModel {
    private long languageId;
    private String language;

    public long getLanguageId() { return languageId; }
    public void setLanguageId(long languageId) { this.languageId = languageId; }
    public void setLanguage(String language) { this.language = language; }

    /**
     * Printing the object shows the language name, which is null until setLanguage is called.
     */
    @Override
    public String toString() { return language; }
}
