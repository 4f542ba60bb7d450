// Stand-in for the comm server's voice records: the Opus packets of a talk put in an Ogg file (RFC 7845) that a player plays.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Ogg pages of one mono Opus stream: the OpusHead page, the OpusTags page, then one page per packet. */
final class Ogg {
    private static final int SERIAL = 0x4f707573;

    private Ogg() {}

    /** The samples at 48 kHz that an Opus packet holds, read from its TOC byte (RFC 6716, 3.1). */
    static int samples(byte[] packet) {
        int toc = packet[0] & 0xff, config = toc >> 3, code = toc & 3;
        int frame = config < 12 ? new int[] {480, 960, 1920, 2880}[config & 3] : config < 16 ? 480 << (config & 1) : 120 << (config & 3);
        return frame * (code == 0 ? 1 : code < 3 ? 2 : packet.length > 1 ? packet[1] & 0x3f : 0);
    }

    static byte[] opus(List<byte[]> packets, int inputRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        head.put(ascii("OpusHead")).put((byte) 1).put((byte) 1).putShort((short) 0).putInt(inputRate).putShort((short) 0).put((byte) 0);
        page(out, head.array(), 0, 0, 2);
        byte[] vendor = ascii("stubserver");
        ByteBuffer tags = ByteBuffer.allocate(16 + vendor.length).order(ByteOrder.LITTLE_ENDIAN);
        tags.put(ascii("OpusTags")).putInt(vendor.length).put(vendor).putInt(0);
        page(out, tags.array(), 0, 1, 0);
        long granule = 0;
        for (int i = 0; i < packets.size(); i++) {
            granule += samples(packets.get(i));
            page(out, packets.get(i), granule, i + 2, i == packets.size() - 1 ? 4 : 0);
        }
        return out.toByteArray();
    }

    /** One page holding one packet; flags 2 begin and 4 end the stream. The CRC is Ogg's (polynomial 0x04c11db7, unreflected). */
    private static void page(ByteArrayOutputStream out, byte[] packet, long granule, int sequence, int flags) {
        int segments = packet.length / 255 + 1;
        ByteBuffer page = ByteBuffer.allocate(27 + segments + packet.length).order(ByteOrder.LITTLE_ENDIAN);
        page.put(ascii("OggS")).put((byte) 0).put((byte) flags).putLong(granule).putInt(SERIAL).putInt(sequence).putInt(0).put((byte) segments);
        for (int i = 1; i < segments; i++) page.put((byte) 255);
        page.put((byte) (packet.length % 255)).put(packet);
        int crc = 0;
        for (byte b : page.array()) {
            crc ^= (b & 0xff) << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
        }
        page.putInt(22, crc);
        out.write(page.array(), 0, page.capacity());
    }

    private static byte[] ascii(String text) { return text.getBytes(StandardCharsets.US_ASCII); }
}
