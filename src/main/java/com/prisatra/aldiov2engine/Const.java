/*
 * Maps engine values to fixed wire or stored forms. Most enums pair each constant with a byte,
 * short, int or string, and many have a static lookup that walks values() in order. That lookup
 * returns null, or a fallback constant, when nothing matches. ChannelOption, APPS_TYPE and
 * TENANT_OPTION give each constant a single distinct bit, so several can combine in one flag field
 * and each is tested by masking. TALK_RECORD_FILTER_OPTION links filter rows to ChatEntry.DataType
 * byte codes.
 */
package com.prisatra.aldiov2engine;

import com.prisatra.aldiov2engine.chat.ChatEntry.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Constants and enums shared by the engine and the app. Values sent on the wire (purpose, option
 * bits, language type, codecs, subscribe mode, offload method) are fixed here once.
 */
public class Const {

    /** Devices (Build.MODEL) whose media button reports the toggle on release. */
    public static final List<String> DEVICE_LIST_TO_ADJUST_TOGGLE_BUTTON = Collections.emptyList();
    /** Devices ("MANUFACTURER DEVICE") whose echo canceller must stay off. */
    public static final List<String> DEVICE_LIST_TO_DISABLE_AEC = Collections.emptyList();

    /**
     * Only 0 counts as success; any other code is treated as a failure.
     */
    public static boolean isSuccess(short resultCode) {
        return resultCode == 0;
    }

    /** Socket purpose, a byte in LoginTalkGroupReq and SetSubscribeReq/Res. */
    public enum ChannelPurpose {
        /**
         * The bytes start at 1, so a 0 byte from the peer maps to no purpose.
         */
        Voice((byte) 1), Video((byte) 2), Chat((byte) 3), Presence((byte) 4);

        private final byte value;

        ChannelPurpose(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Returns null for an unknown byte, so check the result before switching on it.
         */
        public static ChannelPurpose getEnum(byte value) {
            for (ChannelPurpose v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    /** Talk group option bits (GroupEntry.optionFlag, login reply talkgroupOption). */
    public enum ChannelOption {
        /**
         * Each option is a distinct power of two, so test a flag with (optionFlag &
         * E2E_ENCRYPTION.getValue()) != 0. For example, 0x0006 has E2E_ENCRYPTION and VIDEO set.
         */
        VOICE_LOW_BITRATE((short) 0x0001), E2E_ENCRYPTION((short) 0x0002), VIDEO((short) 0x0004),
        LOCATION((short) 0x0008), TRACKING((short) 0x0010), MAP_TALK((short) 0x0020),
        TRANSLATION((short) 0x0040);

        private final short value;

        ChannelOption(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    /** A byte in SetLanguageReq/Res. */
    public enum LanguageType {
        /**
         * Voice and Video share their names with ChannelPurpose but not their bytes: Video is 3
         * here and 2 there, so never convert between the two enums by value.
         */
        Voice((byte) 1), Chat((byte) 2), Video((byte) 3);

        private final byte value;

        LanguageType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static LanguageType getEnum(byte value) {
            for (LanguageType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    public enum CodecType {
        /**
         * Only one codec is defined, so getEnum returns null for any byte but 1.
         */
        Opus((byte) 1);

        private final byte value;

        CodecType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static CodecType getEnum(byte value) {
            for (CodecType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    public enum VideoCodecType {
        H264((byte) 1);

        private final byte value;

        VideoCodecType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static VideoCodecType getEnum(byte value) {
            for (VideoCodecType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    /** Per-group subscription, stored in "Common.subscribeState" by its value. */
    public enum SubscribeState {
        /**
         * The value is what gets stored, so renumbering a constant would change what saved
         * settings mean. PrimarySecondary is 3, which equals Primary plus Secondary.
         */
        None(0), Primary(1), Secondary(2), PrimarySecondary(3), ListenOnly(4), PeerToPeer(5);

        private final int value;

        SubscribeState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** CommServerChannel state, held as an int. */
    public enum ConnectionState {
        NotConnected(0), Offline(1), Dispatching(2), Connecting(3), Connected(4), Ready(5),
        AuthenticationFiled(6), Closed(7);

        private final int value;

        ConnectionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Turns a held int back into a constant. Any int outside 0 to 7 gives null.
         */
        public static ConnectionState getEnum(int value) {
            for (ConnectionState v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    /** Stored in "Common.preferredNetworkAndroid"; 0 is the default. */
    public enum ConnectionMode {
        /**
         * NotSet is 0, so a setting read as 0 means no preferred network.
         */
        NotSet(0), PreferredWifi(1), PreferredCellular(2);

        private final int value;

        ConnectionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NetworkType {
        /**
         * Offline is 0, so a zero value means no network.
         */
        Offline(0), Wifi(1), Cellular(2), Ethernet(3);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Tier of a round-trip latency in milliseconds. */
    public enum NetworkSpeedState {
        /**
         * Each bound is exclusive, and the constants are checked in declaration order, so their
         * order matters. 99 ms is Excellent, 100 is Good, 499 is NotGood and 500 is Bad.
         */
        Excellent(100), Good(200), NotGood(500), Bad(Integer.MAX_VALUE);

        private final int maxLatency;

        NetworkSpeedState(int maxLatency) {
            this.maxLatency = maxLatency;
        }

        /**
         * Bad's bound is Integer.MAX_VALUE, so only that exact latency reaches the final return
         * Bad. A negative latency comes out as Excellent.
         */
        public static NetworkSpeedState getEnum(int latency) {
            for (NetworkSpeedState v : values()) {
                if (latency < v.maxLatency) return v;
            }
            return Bad;
        }
    }

    public enum OSType {
        /**
         * Only Android is defined, with value 2.
         */
        Android(2);

        private final int value;

        OSType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BtConnectionState {
        Disconnected, Connecting, Connected, Reconnecting
    }

    public enum SystemSoundType {
        NormalAcquireSuccess, PrivateAcquireSuccess, SecondaryAcquireSuccess, Release, AcquireBusy,
        Nfc, Fail, Acquired, PeerAcquired, Released, FixedPhraseSend, Silence, Offline, InSpeechAlert
    }

    /** Bits of the server's "apps" setting. */
    public enum APPS_TYPE {
        /**
         * Single bits again: an apps value of 0x05 enables ChatGPT and MapImageOverlay.
         */
        ChatGPT(0x01), Translate(0x02), MapImageOverlay(0x04), Reserved1(0x08), Reserved2(0x10);

        private final int value;

        APPS_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Bits of the server's "tenantOption" setting. */
    public enum TENANT_OPTION {
        /**
         * One bit so far. Test it by masking the tenantOption short.
         */
        DEVICE_MANAGEMENT((short) 0x0001);

        private final short value;

        TENANT_OPTION(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    /** Keys of the server's "restrictions" setting. */
    public enum RestrictionType {
        /**
         * The key string is held apart from the constant name, so renaming a constant does not
         * change the key.
         */
        CHAT("chat"), SENDCHAT("sendchat"), CHATTAB("chattab"), LIVETAB("livetab"), MAPTAB("maptab"),
        MAP("map"), LOGOUT("logout"), MODIFYNAME("modifyname"), PEERTOPEER("peertopeer"),
        PINEDIT("pinedit"), SAVE("save"), MML("mml");

        private final String value;

        RestrictionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** User ids of the server's assistants; negative, so they never meet a real user id. */
    public enum ASSISTANT_USERID {
        ChatGPT(-1), Translate(-2);

        private final int value;

        ASSISTANT_USERID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Index into the External_Camera_Type list and the "Video.externalCameraType" setting. */
    public enum ExternalCameraType {
        /**
         * The values are list positions, so the constants must keep the same order as the
         * External_Camera_Type list. An index with no constant gives null.
         */
        EW1_LiveShellX(0), Xacti(1), Velbemex(2);

        private final int value;

        ExternalCameraType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ExternalCameraType getExternalCameraTypeByValue(int value) {
            for (ExternalCameraType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    /** Index of the button family passed to ButtonDetailSettingActivity. */
    public enum ButtonBindType {
        EXTERNAL_DEVICE(0), MultiFunctionButton(1), MainButton(2), MainButtonLong(3), MediaButton(4);

        private final int value;

        ButtonBindType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Turns a passed index back into a constant. An index outside 0 to 4 gives null.
         */
        public static ButtonBindType getEnum(int value) {
            for (ButtonBindType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    /** Template placeholder types: ${TEXT}, ${NUMBER:1}, ... */
    public enum FormattedKey {
        Undefiend(""), Text("TEXT"), Number("NUMBER"), Date("DATE"), Datetime("DATETIME"), Time("TIME");

        private final String value;

        FormattedKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Undefiend has the empty value and is skipped by the loop. An empty, null or unmatched
         * key therefore returns Undefiend, not null. Matching is case-sensitive, so "text" gives
         * Undefiend while "TEXT" gives Text.
         */
        public static FormattedKey getEnum(String value) {
            for (FormattedKey v : values()) {
                if (v != Undefiend && v.value.equals(value)) return v;
            }
            return Undefiend;
        }
    }

    /** Chat data whose content is a typed text: prefix "TYPE:" then the body. */
    public enum OnloadDataType {
        SOUND("SOUND"), ALERT("ALERT"), MML("MML"), META("META"), URI("URI");

        private final String text;

        OnloadDataType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Gives the text plus a colon, e.g. "MML:". getEnum expects the bare word "MML", not the
         * prefix.
         */
        public String getPrefixString() {
            return text + ":";
        }

        /**
         * Exact, case-sensitive match. Returns null for anything else.
         */
        public static OnloadDataType getEnum(String text) {
            for (OnloadDataType v : values()) {
                if (v.text.equals(text)) return v;
            }
            return null;
        }
    }

    /** File kinds sent through the offload store; the MIME type goes on the wire (ChatGetOffloadURL). */
    public enum OffloadDataType {
        Jpeg("image/jpeg", "jpg"), Png("image/png", "png"), Mp4("video/mp4", "mp4"),
        Qt("video/quicktime", "mov"), Pdf("application/pdf", "pdf"),
        Unknown("application/octet-stream", "bin");

        private final String mimeType;
        private final String extension;

        OffloadDataType(String mimeType, String extension) {
            this.mimeType = mimeType;
            this.extension = extension;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getExtension() {
            return extension;
        }

        /**
         * Case is ignored. A null or unmatched MIME type, e.g. "image/gif", yields Unknown, so
         * this never returns null.
         */
        public static OffloadDataType getEnumFromMimeType(String mimeType) {
            for (OffloadDataType v : values()) {
                if (v.mimeType.equalsIgnoreCase(mimeType)) return v;
            }
            return Unknown;
        }

        public static OffloadDataType getEnumFromExtension(String extension) {
            // "jpeg" is checked before the loop because Jpeg's extension is "jpg". So "JPEG" gives
            // Jpeg, and "gif" falls through to Unknown.
            if ("jpeg".equalsIgnoreCase(extension)) return Jpeg;
            for (OffloadDataType v : values()) {
                if (v.extension.equalsIgnoreCase(extension)) return v;
            }
            return Unknown;
        }
    }

    /** HTTP method for the upload URL, a short in ChatGetOffloadURLRes. */
    public enum OffloadMethod {
        /**
         * PUT is 0, so a zero id selects PUT. getEnumFromId returns null for any id other than 0
         * and 1.
         */
        PUT((short) 0), POST((short) 1);

        private final short id;

        OffloadMethod(short id) {
            this.id = id;
        }

        public short getId() {
            return id;
        }

        public static OffloadMethod getEnumFromId(short id) {
            for (OffloadMethod v : values()) {
                if (v.id == id) return v;
            }
            return null;
        }
    }

    /**
     * Chat history filter rows, in row order. Row 0 (ALL) means no filtering. The title is the name
     * of a string resource.
     */
    public enum TALK_RECORD_FILTER_OPTION {
        /**
         * Declaration order matches the values 0 to 4, so ordinal() and getValue() agree for every
         * row.
         */
        ALL((byte) 0, "Filter_Option_All"),
        VOICE((byte) 1, "Filter_Option_Voice", DataType.Voice, DataType.Transcribe),
        TEXT((byte) 2, "Filter_Option_Text", DataType.ChatText),
        ONLOAD_DATA((byte) 3, "Filter_Option_Onload_Data", DataType.OnloadData),
        OFFLOAD_DATA((byte) 4, "Filter_Option_Offload_Data", DataType.OffloadData);

        private final byte value;
        private final String title;
        private final List<Byte> types;

        /**
         * The DataType varargs become their byte codes once, when the enum loads. ALL passes none,
         * so its list is empty.
         */
        TALK_RECORD_FILTER_OPTION(byte value, String title, DataType... dataTypes) {
            this.value = value;
            this.title = title;
            List<Byte> list = new ArrayList<>();
            for (DataType t : dataTypes) {
                list.add(t.getValue());
            }
            // Unmodifiable because getTypes hands the same list to every caller.
            this.types = Collections.unmodifiableList(list);
        }

        public byte getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        /** ChatEntry.DataType values this row selects. */
        public List<Byte> getTypes() {
            return types;
        }

        public static TALK_RECORD_FILTER_OPTION getEnum(Byte value) {
            for (TALK_RECORD_FILTER_OPTION v : values()) {
                // The null check runs before the Byte is unboxed, so null returns null instead of
                // throwing. Unknown values also return null.
                if (value != null && v.value == value) return v;
            }
            return null;
        }
    }
}
