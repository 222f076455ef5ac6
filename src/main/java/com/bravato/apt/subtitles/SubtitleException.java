/*
 * Checked exception for subtitle errors whose localized message is the text passed at
 * construction.
 */
package com.bravato.apt.subtitles;

public class SubtitleException extends Exception {

    private static final long serialVersionUID = 6798827566637277804L;
    private String message;

    public SubtitleException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getLocalizedMessage() {
        return message;
    }

}
