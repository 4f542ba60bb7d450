// Stand-in for the comm server that can't be had: the binary packet codec and the wire numbers it shares with the client.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Packet layout of base/Packet.java: int packetId, short protocolId, big-endian body. */
final class Wire {
    private Wire() {}

    // Wire numbers of the client's Const, read from Const when it is on the class path; the fallbacks are used without it.
    static final byte VOICE = (byte) constant("ChannelPurpose", "Voice", 1);
    static final byte VIDEO = (byte) constant("ChannelPurpose", "Video", 2);
    static final byte CHAT = (byte) constant("ChannelPurpose", "Chat", 3);
    static final byte PRESENCE = (byte) constant("ChannelPurpose", "Presence", 4);
    static final byte CHAT_LANGUAGE = (byte) constant("LanguageType", "Chat", 2);
    static final int CHATGPT = constant("ASSISTANT_USERID", "ChatGPT", -1);
    static final int TRANSLATE = constant("ASSISTANT_USERID", "Translate", -2);
    static final byte OPUS = (byte) constant("CodecType", "Opus", 1);
    /** ChatEntry.DataType Voice, ChatText and Transcribe; Information.SENSOR_DATA. */
    static final byte DATA_VOICE = 1, DATA_TEXT = 2, DATA_TRANSCRIBE = 5, SENSOR_DATA = 4;
    /** Const.OffloadMethod.PUT; uploads are also taken by POST. */
    static final short OFFLOAD_METHOD = 0;
    static final String[] OPTIONS = {"VOICE_LOW_BITRATE", "E2E_ENCRYPTION", "VIDEO", "LOCATION", "TRACKING", "MAP_TALK", "TRANSLATION"};

    static int option(String name) {
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i].equals(name)) return constant("ChannelOption", name, 1 << i);
        }
        throw new IllegalArgumentException("unknown talk group option " + name);
    }

    /**
     * Any failure (Const absent, no such constant, no getValue) silently gives the fallback, so a
     * constant renamed or renumbered in the client's Const leaves the stub using its own number.
     */
    static int constant(String enumName, String name, int fallback) {
        try {
            Class<?> type = Class.forName("com.prisatra.aldiov2engine.Const$" + enumName);
            Object value = type.getMethod("valueOf", String.class).invoke(null, name);
            return ((Number) type.getMethod("getValue").invoke(value)).intValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return fallback;
        }
    }

    static final class In {
        final ByteBuffer buffer;
        final int packetId;
        final short protocolId;

        In(byte[] frame) {
            buffer = ByteBuffer.wrap(frame);
            packetId = buffer.getInt();
            protocolId = buffer.getShort();
        }

        byte u8() { return buffer.get(); }
        short i16() { return buffer.getShort(); }
        int i32() { return buffer.getInt(); }
        long i64() { return buffer.getLong(); }
        double f64() { return buffer.getDouble(); }

        String str() {
            byte[] bytes = new byte[buffer.getShort()];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        byte[] bin() {
            byte[] bytes = new byte[buffer.getInt()];
            buffer.get(bytes);
            return bytes;
        }

        byte[] rest() {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
    }

    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out(int packetId, int protocolId) { i32(packetId).i16(protocolId); }

        Out u8(int v) { bytes.write(v); return this; }
        Out i16(int v) { return u8(v >> 8).u8(v); }
        Out i32(int v) { return i16(v >> 16).i16(v); }
        Out i64(long v) { return i32((int) (v >> 32)).i32((int) v); }
        Out f64(double v) { return i64(Double.doubleToLongBits(v)); }
        Out raw(byte[] v) { bytes.write(v, 0, v.length); return this; }
        Out bin(byte[] v) { return i32(v.length).raw(v); }

        Out str(String v) {
            byte[] utf8 = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            return i16(utf8.length).raw(utf8);
        }

        byte[] bytes() { return bytes.toByteArray(); }
    }
}
