package com.prisatra.aldio2.ui;

import java.util.Arrays;

/**
 * Helpers that build record-style hash codes and string forms.
 */
public final class RecordHelpers {
    public static int hashValues(Class recordClass, Object[] values) {
        // Mixes the class into the hash, so equal values in two different classes hash
        // differently.
        return (Arrays.hashCode(values) * 31) + recordClass.hashCode();
    }

    public static String formatFields(Object[] values, Class recordClass, String fieldNames) {
        int i;
        // Produces "Name[a=1, b=2]" from ';'-separated field names. An empty name string gives
        // "Name[]". values needs at least one value per name, in the same order.
        String[] split = fieldNames.length() == 0 ? new String[0] : fieldNames.split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(recordClass.getSimpleName());
        sb.append("[");
        for (i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(values[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
