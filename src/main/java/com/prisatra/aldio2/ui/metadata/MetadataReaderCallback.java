/*
 * Receives the codes picked in the reader dialog as FORMAT@value strings.
 */
package com.prisatra.aldio2.ui.metadata;

public interface MetadataReaderCallback {
    void metadataScanned(String[] codes);
}
