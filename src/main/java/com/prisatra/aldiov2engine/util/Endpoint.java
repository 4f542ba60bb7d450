/*
 * Parses a host or host:port string into an immutable host and port, using 443 when no port is
 * given.
 */
package com.prisatra.aldiov2engine.util;

public class Endpoint {
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private final String address;
    private final String host;
    private final int port;

    public static Endpoint of(String address) {
        // The string is split on colons: one colon gives host and port, none gives port 443, and
        // more than one is rejected. A non-numeric port makes parseInt throw
        // NumberFormatException.
        String[] split = address.split(":");

        if (split.length == 2) {
            return new Endpoint(address, split[0], Integer.parseInt(split[1]));
        } else if (split.length > 2) {
            throw new IllegalArgumentException("Illegal address.");
        } else {
            return new Endpoint(address, address, 443);
        }
    }

    private Endpoint(String address, String host, int port) {
        this.address = address;
        this.host = host;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
