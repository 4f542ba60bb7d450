/*
 * Parses the reply to the overlay URL request into a result code, a list of URL strings and a list
 * of overlay records, reading each in a fixed order from the buffer. process removes the future
 * registered under the same packetId from the channel and completes it with this object. That is
 * how a waiting caller receives the reply matched to its request.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.mapImageOverlay.MapImageOverlayInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GetMapImageOverlayUrlRes extends Packet {
    private final List<String> urlList = new ArrayList<>();
    private final List<MapImageOverlayInfo> mapImageOverlayInfoList = new ArrayList<>();
    private final short resultCode;

    public GetMapImageOverlayUrlRes(ByteBuffer bf) throws Exception {
        super(bf);
        resultCode = readShort(bf);

        // Each list is preceded by an int count; a count of zero or less leaves that list empty.
        final int urlLength = readInt(bf);
        for (int index = 0; index < urlLength; index++) {
            urlList.add(readString(bf));
        }

        final int mapImageOverlayInfoLength = readInt(bf);
        for (int index = 0; index < mapImageOverlayInfoLength; index++) {
            MapImageOverlayInfo mapImageOverlayInfo = new MapImageOverlayInfo();

            // The field order must match the sender exactly: an int id, two strings, five doubles,
            // a float and a long; any mismatch shifts every later read.
            mapImageOverlayInfo.id = readInt(bf);
            mapImageOverlayInfo.name = readString(bf);
            mapImageOverlayInfo.objectKey = readString(bf);
            mapImageOverlayInfo.topRightLat = readDouble(bf);
            mapImageOverlayInfo.topRightLng = readDouble(bf);
            mapImageOverlayInfo.underLeftLat = readDouble(bf);
            mapImageOverlayInfo.underLeftLng = readDouble(bf);
            mapImageOverlayInfo.opacity = readDouble(bf);
            mapImageOverlayInfo.zIndex = readFloat(bf);
            mapImageOverlayInfo.lastModified = readLong(bf);

            mapImageOverlayInfoList.add(mapImageOverlayInfo);
        }
    }

    /**
     * Makes a response holding only a result code, with both lists empty and no buffer read.
     */
    public GetMapImageOverlayUrlRes(short resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public short getResultCode() {
        return resultCode;
    }

    public List<MapImageOverlayInfo> getMapImageOverlayInfoList() {
        return mapImageOverlayInfoList;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) {
        commServerChannelHandler.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
