/*
 * Splits onload data, minus its type prefix, into an optional quoted title and a main text.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.Const;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnloadDataParser {

    private final String title;
    private final String mainText;

    /**
     * A title in straight or curly double quotes, then a comma, then the rest; e.g. "Tune",CDE
     * gives title Tune and main text CDE.
     */
    private static final Pattern pattern = Pattern.compile("[\"“”]([^\"“”]+)[\"“”],(.+)");

    public OnloadDataParser(String data, Const.OnloadDataType type){
        String dataWithoutPrefix=data.substring(type.getPrefixString().length());
        Matcher matcher = pattern.matcher(dataWithoutPrefix);
        if(matcher.find()){
            title = matcher.group(1);
            mainText = matcher.group(2);
        }else{
            title = "";
            mainText = dataWithoutPrefix;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMainText() {
        return mainText;
    }
}
