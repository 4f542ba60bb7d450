/*
 * Resolves a host name by sending one DNS query over UDP, either multicast to the mDNS group or to
 * a given DNS server, and parsing the reply by hand with a ByteBuffer. query builds the packet,
 * sends it, and reads replies that carry its transaction ID. It scans the answer section twice,
 * first for an IPv4 A record and then for a PTR name, using getHostString to read or skip encoded
 * names. Timeouts and short replies resend the query up to a fixed limit, and I/O failures yield
 * null. dump is a hex logger for debugging.
 */
package com.prisatra.aldiov2engine.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MDNS {
    /**
     * Reads length-prefixed labels from the buffer's current position and joins them with dots,
     * stopping at a zero byte or once maxLen bytes are consumed. A compression pointer (top two
     * bits set) is stepped over as two bytes and not followed, so the labels it points to are not
     * included.
     */
    private static String getHostString(ByteBuffer buffer, int maxLen) {
        String ret = "";
        int len;

        for (int i = 0; i < maxLen; ) {
            len = buffer.get();
            i++;
            if (len == 0x00) {
                break;
            } else if ((len & 0xc0) == 0xc0) {
                // Pointer，ignore
                buffer.get();
                i++;
            } else {
                // Normal
                byte[] buf = new byte[len];
                buffer.get(buf, 0, len);
                i += len;
                try {
                    ret += new String(buf, "UTF-8");
                    ret += '.';
                } catch (UnsupportedEncodingException e) {
                    // Never happen.
                }
            }
        }

        // Each label added a trailing dot, so the last one is cut off: labels a and local give
        // a.local.
        if (ret.equals("")) {
            return ret;
        } else {
            return ret.substring(0, ret.length() - 1);
        }
    }

    /**
     * Resolve IPv4 address with mDNS/DNS
     *
     * @param dns  DNS server (nullable)
     * @param port DNS transaction ID
     * @param name The IP address corresponding to the host name is searched for
     * @return IPv4 address (nullable)
     */
    public static String query(String dns, final short port, String name) {
        // try-with-resources closes the socket on every return path, including the null returns.
        try (DatagramSocket udp = new DatagramSocket()) {

            // Declared outside the retry loop, so failures are counted across all resends.
            int timeout = 0;
            retry:
            while (true) {
                // DNS query packet
                String[] split = name.split("\\.");
                // The size is 12 header bytes, 4 bytes for type and class, and the encoded name.
                // For single-byte characters the name takes name.length() + 2 bytes, because each
                // dot becomes a length byte and a leading length and the closing zero are added:
                // a.local (7 chars) takes 9, for 25 in all.
                ByteBuffer buffer = ByteBuffer.allocate(18 + name.length());
                // The port argument is used as the transaction ID, and replies are matched against
                // it below.
                buffer.putShort(port);
                // Flags are 0 (standard query), with one question and no answer, authority or
                // additional records.
                buffer.putShort((short) 0);
                buffer.putShort((short) 1);
                buffer.putShort((short) 0);
                buffer.putShort((short) 0);
                buffer.putShort((short) 0);
                for (String s : split) {
                    buffer.put((byte) s.length());
                    buffer.put(s.getBytes("UTF-8"));
                }
                buffer.put((byte) 0);
                // Question type 12 (PTR) and class 1 (IN).
                buffer.putShort((short) 0x000c);
                buffer.putShort((short) 0x0001);

                // Send a query packet to a server
                String ip;
                int destPort;
                // With no server, the query goes to the well-known mDNS multicast group on port
                // 5353; otherwise it is plain DNS on port 53.
                if (dns == null) {
                    ip = "224.0.0.251";
                    destPort = 5353;
                } else {
                    ip = dns;
                    destPort = 53;
                }
                udp.send(new DatagramPacket(buffer.array(), buffer.array().length, new InetSocketAddress(ip, destPort)));

                // Receive response packet
                byte[] recvBuffer = new byte[1024];
                final DatagramPacket packet = new DatagramPacket(recvBuffer, 1024);
                // Each receive waits at most 5 seconds before throwing SocketTimeoutException.
                udp.setSoTimeout(5000);

                int count = 0;
                String result = null;
                // For DNS on port 53 this loop ends after one received packet; for mDNS it keeps
                // reading replies until one yields a result or a timeout forces a resend.
                while (destPort != 53 || count <= 0) {
                    try {
                        udp.receive(packet);
                        count++;

                        // Search DNS response packets
                        buffer = ByteBuffer.wrap(packet.getData());
                        // The whole 1024-byte receive array is wrapped, so parsing is bounded by
                        // that array rather than by the received length. The reply needs the same
                        // transaction ID, a response code of 0 in the low four flag bits, and
                        // exactly one question; the checks short-circuit in that order.
                        if (buffer.getShort() == port && (buffer.getShort() & 0xf) == 0x00 && buffer.getShort() == 1) {
                            short answer = buffer.getShort();
                            // At least one answer and no authority or additional records are
                            // required.
                            if (answer != 0 && buffer.getShort() == 0 && buffer.getShort() == 0) {
                                // Skip question name
                                getHostString(buffer, Integer.MAX_VALUE);
                                // The echoed question must be PTR/IN, like the one sent.
                                if (buffer.getShort() == 12 && buffer.getShort() == 1) {
                                    // Get IPv4 address
                                    boolean found = false;
                                    // Start of the answer section, kept so the second pass can
                                    // rescan it.
                                    int pos = buffer.position();
                                    for (short i = 0; i < answer; i++) {
                                        byte val = buffer.get();
                                        // An answer name either starts inline, in which case the
                                        // first byte is pushed back and the whole name skipped, or
                                        // is a two-byte compression pointer.
                                        if ((val & 0xc0) != 0xc0) {
                                            // Skip
                                            ((Buffer) buffer).position(buffer.position() - 1);
                                            getHostString(buffer, Integer.MAX_VALUE);
                                        } else {
                                            // Skip compressed name pointer
                                            buffer.get();
                                        }
                                        short type = buffer.getShort();
                                        short aClass = buffer.getShort();
                                        // TTL is read only to move the position forward; len is
                                        // the record data length, used to skip to the next answer.
                                        int ttl = buffer.getInt();
                                        short len = buffer.getShort();
                                        // An A record of class IN with 4 data bytes is returned at
                                        // once.
                                        if (type == 0x01 && aClass == 0x01 && len == 4) {
                                            // IPv4
                                            int addr = buffer.getInt();
                                            // The big-endian address becomes dotted form, so
                                            // 0xC0A80001 gives 192.168.0.1.
                                            result = String.format("%d.%d.%d.%d", (addr >> 24) & 0xff, (addr >> 16) & 0xff, (addr >> 8) & 0xff, addr & 0xff);
                                            found = true;
                                            break;
                                        }

                                        // Next
                                        ((Buffer) buffer).position(buffer.position() + len);
                                    }
                                    if (found) {
                                        return result;
                                    }

                                    // Get hostname
                                    ((Buffer) buffer).position(pos);
                                    // With no A record found, the buffer is rewound to the first
                                    // answer, and this pass returns the name from the first PTR
                                    // record instead.
                                    for (short i = 0; i < answer; i++) {
                                        String receivedDnsName;
                                        final byte val = buffer.get();
                                        if ((val & 0xc0) != 0xc0) {
                                            ((Buffer) buffer).position(buffer.position() - 1);
                                            // Skip
                                            getHostString(buffer, Integer.MAX_VALUE);
                                        } else {
                                            // Skip compressed name pointer
                                            buffer.get();
                                        }
                                        short type = buffer.getShort();
                                        short aClass = buffer.getShort();
                                        int ttl = buffer.getInt();
                                        short len = buffer.getShort();
                                        // A PTR of class IN has its data read as a name limited to
                                        // len bytes and returned.
                                        if (type == 0x0c && aClass == 0x01) {
                                            // PTR
                                            receivedDnsName = getHostString(buffer, len);
                                            result = receivedDnsName;
                                            found = true;
                                            break;
                                        }

                                        // Next
                                        ((Buffer) buffer).position(buffer.position() + len);
                                    }
                                    if (found) {
                                        return result;
                                    }
                                }
                            }
                        }
                    } catch (SocketTimeoutException | BufferUnderflowException e) {
                        // A receive timeout and a reply too short for the fields read both count
                        // as failures. The sixth failure gives up, so the query is sent at most
                        // six times.
                        timeout++;
                        if (timeout > 5) {
                            return null;
                        }
                        // Goes back to the top of the outer loop, which rebuilds and resends the
                        // query.
                        continue retry;
                    }
                }

                // Reached only on port 53 when the single reply held no usable record; result is
                // still null here, because every match returns directly.
                return result;
            }
        } catch (IOException ex) {
            // Socket creation, send and other I/O errors give null.
            return null;
        }
    }

    /**
     * Logs the remaining bytes as hex, 16 per line, then sets the position to 0 rather than back
     * to where it started.
     */
    static void dump(ByteBuffer buffer) {
        String out = "";
        for (int i = 0, n = buffer.remaining(); i < n; i++) {
            out += String.format("%02x ", buffer.get());
            if (i % 16 == 15) {
                Log.d("DUMP", out);
                out = "";
            }
        }
        if (!out.isEmpty()) {
            Log.d("DUMP", out);
        }

        ((Buffer) buffer).position(0);
    }
}
