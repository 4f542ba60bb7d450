package com.prisatra.aldio2.ui;

import java.util.Arrays;

/**
 * Helpers that build record-style hash codes and string forms.
 */
public final /* synthetic */ class AuthActivity$$ExternalSyntheticBackport0 {
    public static /* synthetic */ int hashValues(Class cls, Object[] objArr) {
        // Mixes the class into the hash, so equal values in two different classes hash
        // differently.
        return (Arrays.hashCode(objArr) * 31) + cls.hashCode();
    }

    public static /* synthetic */ String formatFields(Object[] objArr, Class cls, String str) {
        int i;
        // Produces "Name[a=1, b=2]" from ';'-separated field names. An empty name string gives
        // "Name[]". objArr needs at least one value per name, in the same order.
        String[] split = str.length() == 0 ? new String[0] : str.split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(cls.getSimpleName());
        sb.append("[");
        for (i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
