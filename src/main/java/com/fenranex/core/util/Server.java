package com.fenranex.core.util;

import java.net.Socket;

/**
 * Holds the connection to the assistance server.
 */
public class Server {

    public static Socket socket;
}
