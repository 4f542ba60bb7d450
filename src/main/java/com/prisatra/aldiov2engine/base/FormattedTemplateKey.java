/*
 * Plain holder pairing an id and a Const.FormattedKey type with an index within that type and a
 * string value, all set by the constructor.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.Const;

public class FormattedTemplateKey {
    public int id;
    public Const.FormattedKey type;
    public int typeIndex;
    public String value;

    public FormattedTemplateKey(
            int id,
            Const.FormattedKey type,
            int typeIndex,
            String value) {
        this.id = id;
        this.type = type;
        this.typeIndex = typeIndex;
        this.value = value;
    }
}
