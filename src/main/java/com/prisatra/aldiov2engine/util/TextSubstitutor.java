/*
 * Handles two kinds of ${...} placeholders. replace fills DISPLAYNAME, GROUPNAME, USERNAME, TODAY
 * and NOW through a commons-text StringSubstitutor whose map is refreshed from the Engine on every
 * call. generateNumberedStrings turns ${KEY} or ${KEY:n} placeholders whose KEY resolves to a
 * FormattedKey into ${id} and returns the set of keys. generateModifyString takes such a set and
 * replaces each ${id} with the key's value or a type:id label, reporting where each replacement
 * sits. Both scan a character list with match, gather a placeholder up to the suffix, and copy it
 * back unchanged when it is not recognized.
 */
package com.prisatra.aldiov2engine.util;

import android.util.Pair;

import com.prisatra.aldiov2engine.Const.FormattedKey;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.FormattedTemplateKey;
import com.prisatra.aldiov2engine.base.ModifiedRange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public class TextSubstitutor {
    private final String DEFAULT_PREFIX = "${";
    private final String DEFAULT_SUFFIX = "}";
    private final String FORMATTED_SYMBOL = ":";
    /**
     * These are set only in the constructor, and every scan uses them to decide what counts as a
     * placeholder.
     */
    private String PREFIX;
    private String SUFFIX;

    private Engine engine;
    /**
     * This map backs sub and is updated in place before each replace, so sub sees the current
     * values.
     */
    private Map<String, String> valuesMap;
    private StringSubstitutor sub;
    /**
     * SimpleDateFormat keeps mutable state; here it is used only inside the synchronized replace.
     */
    private SimpleDateFormat todayFormat;
    private SimpleDateFormat nowFormat;

    /**
     * Replacement for one ${id}: the characters to insert, a t:id tag, and the number of
     * characters.
     */
    private class FormattedValueResult {
        List<Character> conversionChar;
        String tag;
        int length;

        FormattedValueResult(List<Character> conversionChar, String tag, int length) {
            this.conversionChar = conversionChar;
            this.tag = tag;
            this.length = length;
        }
    }

    public TextSubstitutor(Engine engine) {
        this.engine = engine;

        valuesMap = new HashMap<>();
        sub = new StringSubstitutor(valuesMap);
        todayFormat = new SimpleDateFormat("yyyy/MM/dd");
        nowFormat = new SimpleDateFormat("HH:mm:ss");

        PREFIX = DEFAULT_PREFIX;
        SUFFIX = DEFAULT_SUFFIX;
    }

    /**
     * Replace placeholders. {@code ${TODAY}} and {@code ${NOW}} are date and time.<br>
     * {@code ${DISPLAYNAME}} は {@link Engine#getCurrentDisplayName} の値、
     * {@code ${USERNAME}} は {@link Engine#getCurrentShortUserName} の値、
     * {@code ${GROUPNAME}} は {@link Engine#getCurrentTargetName} の値に置換。
     *
     * @param text Text
     * @return Replaced text
     */
    public synchronized String replace(String text) {
        // Values are refreshed first so that TODAY and NOW reflect this call; the method is
        // synchronized because the map and formatters are shared across calls.
        updateValues();
        return sub.replace(text);
    }

    private void updateValues() {
        this.valuesMap.put("DISPLAYNAME", engine.getCurrentDisplayName());
        this.valuesMap.put("GROUPNAME", engine.getCurrentTargetName());
        this.valuesMap.put("USERNAME", engine.getCurrentShortUserName());

        Date date = new Date();
        // TODAY and NOW come from the same Date, so they agree.
        valuesMap.put("TODAY", todayFormat.format(date));
        valuesMap.put("NOW", nowFormat.format(date));
    }

    private boolean match(int index, int matchLength, String word, List<Character> text) {
        String formattedText;
        int textLength = text.size();
        int endIndex = index + matchLength;

        // Compares the matchLength characters at index with word. A window that runs past the end
        // is no match, so a prefix cut off at the end of the text is ignored.
        if (textLength < endIndex) {
            return false;
        }

        Iterator<Character> iterator = text.subList(index, endIndex).iterator();
        char[] cbuf = new char[text.subList(index, endIndex).size()];
        for (int i = 0; i < text.subList(index, endIndex).size(); i ++) {
            cbuf[i] = iterator.next();
        }
        formattedText = String.valueOf(cbuf);
        if (formattedText.equals(word)) {
            return true;
        }
        return false;
    }

    private String removePrefixAndSuffix(List<Character> text) {
        String formattedText;
        int textLength = text.size();

        // Assumes text starts with PREFIX and ends with SUFFIX, as the callers build it: ${A:1}
        // gives A:1.
        Iterator<Character> iterator = text.subList(PREFIX.length(), textLength - SUFFIX.length()).iterator();
        char[] cbuf = new char[text.subList(PREFIX.length(), textLength - SUFFIX.length()).size()];
        for (int i = 0; i < text.subList(PREFIX.length(), textLength - SUFFIX.length()).size(); i ++) {
            cbuf[i] = iterator.next();
        }
        formattedText = String.valueOf(cbuf);

        return formattedText;
    }

    /**
     * Numbering pass: each ${KEY} or ${KEY:n} whose KEY resolves to a defined FormattedKey becomes
     * ${id}, and a repeated KEY and n pair reuses one id. If X is defined, ${X:1} ${X:1} ${X}
     * gives ${0} ${0} ${1} and two keys. Other placeholders and plain text pass through unchanged.
     */
    public Pair<String, Set<FormattedTemplateKey>> generateNumberedStrings(String text) {
        String convertedText;
        Set<FormattedTemplateKey> formattedTemplateValues = new HashSet<>();

        List<Character> chars = new ArrayList<>();

        char[] chatmp = text.toCharArray();
        for (char tmp : chatmp) {
            chars.add(tmp);
        }

        int textLength = text.length();
        List<Character> convertedChars = new ArrayList<>();
        List<Character> tmpChars = new ArrayList<>();
        FormattedTemplateKey formattedTemplateValue;
        // i indexes both chars and text, since chars holds one entry per char.
        int i = 0;
        while (i < textLength) {
            if (match(i, PREFIX.length(), PREFIX, chars)) {
                for (int k = 0; k < PREFIX.length(); k ++) {
                    tmpChars.add(chars.get(i+k));
                }
                i += PREFIX.length();
                // Gathers the body into tmpChars up to the first suffix. A second prefix inside is
                // not treated specially, so ${a${b} is one placeholder with the body a${b.
                for(; i < textLength; i ++) {
                    if (match(i, SUFFIX.length(), SUFFIX, chars)) {
                        for (int k = 0; k < SUFFIX.length(); k ++) {
                            tmpChars.add(chars.get(i+k));
                        }
                        // The set built so far is passed in, so ids follow the order of first
                        // appearance.
                        formattedTemplateValue = getFormattedTemplate(tmpChars, formattedTemplateValues);
                        // An id of -1 marks an unrecognized placeholder, which is copied back
                        // verbatim.
                        if (formattedTemplateValue.id != -1) {
                            char[] cbuf = (PREFIX + String.valueOf(formattedTemplateValue.id) + SUFFIX).toCharArray();
                            for (char c : cbuf) {
                                convertedChars.add(c);
                            }

                            // Register the key only once per id
                            boolean exists = false;
                            for (FormattedTemplateKey values : formattedTemplateValues) {
                                if (values.id == formattedTemplateValue.id) {
                                    exists = true;
                                    break;
                                }
                            }
                            // The key is stored with an empty value, which generateModifyString
                            // renders as a type:id label.
                            if (!exists) {
                                formattedTemplateValues.add(new FormattedTemplateKey(formattedTemplateValue.id, formattedTemplateValue.type, formattedTemplateValue.typeIndex, ""));
                            }
                        } else {
                            convertedChars.addAll(tmpChars);
                        }
                        // Resets the buffer for the next placeholder; i then moves past the
                        // suffix.
                        tmpChars = new ArrayList<>();
                        i += SUFFIX.length();
                        break;
                    }
                    tmpChars.add(chars.get(i));
                }
            } else {
                convertedChars.add(chars.get(i));
                i++;
            }
        }
        // A prefix with no suffix leaves its characters here, so the rest of the text is kept.
        convertedChars.addAll(tmpChars);

        StringBuilder builder = new StringBuilder();
        for(Character c : convertedChars) {
            builder.append(c);
        }

        convertedText = builder.toString();

        return new Pair(convertedText, formattedTemplateValues);
    }

    /**
     * Resolves a placeholder body to a key: KEY:n gives typeIndex n, KEY alone gives typeIndex -1,
     * and a matching existing entry lends its id. A new id is the set's current size, so while the
     * set holds one entry per id, ids run 0, 1, 2 in order of first appearance.
     */
    private FormattedTemplateKey getFormattedTemplate(List<Character> text, Set<FormattedTemplateKey> formattedTemplateValues) {
        String formattedText = removePrefixAndSuffix(text);
        // More than one colon gives more than two parts and falls through to the -1 result.
        String[] splitChar = formattedText.split(FORMATTED_SYMBOL);
        if (splitChar.length == 2) {
            try {
                // A non-numeric n throws NumberFormatException, which is caught below and leads to
                // the -1 result.
                int typeIndex = Integer.parseInt(splitChar[1]);
                FormattedKey type = FormattedKey.getEnum(splitChar[0]);
                // A type of Undefiend is treated as unrecognized, and the placeholder is kept.
                if (type == FormattedKey.Undefiend) {
                    return new FormattedTemplateKey(-1, FormattedKey.Undefiend, 0, "");
                }
                for (FormattedTemplateKey values : formattedTemplateValues) {
                    if (values.type == type && values.typeIndex == typeIndex) {
                        int id = values.id;
                        return new FormattedTemplateKey(id, type, typeIndex, "");
                    }
                }
                int id = formattedTemplateValues.size();
                return new FormattedTemplateKey(id, type, typeIndex, "");
            } catch (NumberFormatException e) {
            }
        } else if(splitChar.length == 1) {
            FormattedKey type = FormattedKey.getEnum(splitChar[0]);
            if (type == FormattedKey.Undefiend) {
                return new FormattedTemplateKey(-1, FormattedKey.Undefiend, 0, "");
            }
            for (FormattedTemplateKey values : formattedTemplateValues) {
                if (values.type == type && values.typeIndex == -1) {
                    int id = values.id;
                    return new FormattedTemplateKey(id, type, -1, "");
                }
            }
            int id = formattedTemplateValues.size();
            return new FormattedTemplateKey(id, type, -1, "");
        }
        // Reached for bodies with more than one colon and for non-numeric indexes.
        return new FormattedTemplateKey(-1, FormattedKey.Undefiend, 0, "");
    }

    /**
     * Reverse pass: each ${id} whose id is in the set is replaced, and its span is recorded as a
     * ModifiedRange tagged t:id. For image files the text is inserted bare and the range covers
     * all of it. Otherwise the text is padded with one space on each side, and the range leaves
     * out the padding.
     */
    public Pair<String, List<ModifiedRange>> generateModifyString(String text, Set<FormattedTemplateKey> formattedTemplateValues, boolean isImageFile) {
        String convertedText;
        List<Character> chars = new ArrayList<>();

        char[] chatmp = text.toCharArray();
        for (char tmp : chatmp) {
            chars.add(tmp);
        }

        int textLength = text.length();
        List<Character> convertedChars = new ArrayList<>();
        List<Character> tmpChars = new ArrayList<>();
        FormattedValueResult formattedValueResult;
        List<ModifiedRange> modifiedRanges = new ArrayList<>();

        int i = 0;
        while (i < textLength) {
            if (match(i, PREFIX.length(), PREFIX, chars)) {
                for (int k = 0; k < PREFIX.length(); k ++) {
                    tmpChars.add(chars.get(i+k));
                }
                i += PREFIX.length();
                for(; i < textLength; i ++) {
                    if (match(i, SUFFIX.length(), SUFFIX, chars)) {
                        for (int k = 0; k < SUFFIX.length(); k ++) {
                            tmpChars.add(chars.get(i+k));
                        }
                        formattedValueResult = getFormattedValue(tmpChars, formattedTemplateValues, isImageFile);
                        if(formattedValueResult.conversionChar.size() != 0) {
                            if (isImageFile) {
                                // Ranges use positions in convertedChars before the insert. At
                                // size 5, the non-image text ' X:3 ' (length 5) gets the range 6
                                // to 9, while the image form X:3 (length 3) gets 5 to 8.
                                modifiedRanges.add(new ModifiedRange(formattedValueResult.tag, convertedChars.size(), convertedChars.size() + formattedValueResult.length));
                            } else {
                                modifiedRanges.add(new ModifiedRange(formattedValueResult.tag, convertedChars.size() + 1, convertedChars.size() + formattedValueResult.length - 1));
                            }
                            convertedChars.addAll(formattedValueResult.conversionChar);
                        } else {
                            // For an unknown id or a non-numeric body, the placeholder text is
                            // kept.
                            convertedChars.addAll(tmpChars);
                        }
                        tmpChars = new ArrayList<>();
                        i += SUFFIX.length();
                        break;
                    }
                    tmpChars.add(chars.get(i));
                }
            } else {
                convertedChars.add(chars.get(i));
                i++;
            }
        }
        convertedChars.addAll(tmpChars);

        StringBuilder builder = new StringBuilder();
        for(Character c : convertedChars) {
            builder.append(c);
        }

        convertedText = builder.toString();

        return new Pair(convertedText, modifiedRanges);
    }

    /**
     * The body must parse as an int id that is present in the set; otherwise an empty character
     * list signals that nothing is replaced.
     */
    private FormattedValueResult getFormattedValue(List<Character> text, Set<FormattedTemplateKey> formattedTemplateValues, boolean isImageFile) {
        String formattedText = removePrefixAndSuffix(text);
        try {
            int id = Integer.parseInt(formattedText);
            for (FormattedTemplateKey values : formattedTemplateValues) {
                if (values.id == id) {
                    // An empty value is rendered as the type's value, a colon and the id, such as
                    // X:3, so the id stays visible; a non-empty value is inserted as it is.
                    if (values.value.equals("")) {
                        String conversionChar;
                        if (isImageFile) {
                            conversionChar = values.type.getValue() + FORMATTED_SYMBOL + String.valueOf(id);
                        } else {
                            conversionChar = " " + values.type.getValue() + FORMATTED_SYMBOL + String.valueOf(id) + " ";
                        }
                        List<Character> chars = new ArrayList<>();

                        char[] chatmp = conversionChar.toCharArray();
                        for (char tmp : chatmp) {
                            chars.add(tmp);
                        }

                        // Both branches use the same t:id tag, and the length includes any padding
                        // spaces.
                        String tag = "t:" + String.valueOf(id);
                        return new FormattedValueResult(chars, tag, conversionChar.length());
                    } else {
                        String conversionChar;
                        if (isImageFile) {
                            conversionChar = values.value;
                        } else {
                            conversionChar = " " + values.value + " ";
                        }
                        List<Character> chars = new ArrayList<>();

                        char[] chatmp = conversionChar.toCharArray();
                        for (char tmp : chatmp) {
                            chars.add(tmp);
                        }
                        return new FormattedValueResult(chars, "t:" + String.valueOf(id), conversionChar.length());
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
        return new FormattedValueResult(new ArrayList<>(), "", 0);
    }
}
