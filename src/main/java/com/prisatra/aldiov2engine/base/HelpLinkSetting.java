/*
 * Bundles the help link options and derives a single checksum from their string form.
 */
package com.prisatra.aldiov2engine.base;

import java.util.zip.Adler32;

public class HelpLinkSetting {
    public Boolean enableFaqLink;
    public Boolean enableCustomLink;
    public String customDisplayName;
    public String url;

    public HelpLinkSetting(
            Boolean enableFaqLink, Boolean enableCustomLink, String customDisplayName, String url
    ) {
        this.enableFaqLink = enableFaqLink;
        this.enableCustomLink = enableCustomLink;
        this.customDisplayName = customDisplayName;
        this.url = url;
    }

    @Override
    public String toString() {
        // A null name or url adds nothing, so null and empty strings give the same text; e.g.
        // true, false, null, null gives "truefalse".
        return enableFaqLink.toString() +
                enableCustomLink.toString() +
                (customDisplayName != null? customDisplayName: "") +
                (url != null? url: "");
    }

    public Long getCrc32() {
        Adler32 adler32 = new Adler32();
        // Adler-32 over that text in the platform default charset, returned as a Long.
        adler32.update(toString().getBytes());
        return adler32.getValue();
    }
}
