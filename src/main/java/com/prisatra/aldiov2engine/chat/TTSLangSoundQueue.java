/*
 * Queues text to be spoken in a given locale, storing the command string unchanged as the
 * translated text along with the BaseSoundQueue timestamp.
 */
package com.prisatra.aldiov2engine.chat;

import java.util.Locale;

public class TTSLangSoundQueue extends BaseSoundQueue {

    private Locale locale;
    private String translatedText;

    public TTSLangSoundQueue(String command, long now, Locale locale) {
        super(now);
        this.translatedText = command;
        this.locale = locale;
    }
    public String getTranslatedText(){
        return translatedText;
    }

    public Locale getLocale(){ return locale; }
}
