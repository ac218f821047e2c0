package de.blinkt.openvpn.core;

/**
 * Stand-in for the OpenVPN engine's thread: stop() ends the stand-in tunnel of OpenVPNService.
 */
public class OpenVPNThread {
    public static void stop() {
        OpenVPNService.setStatus("DISCONNECTED");
    }
}
