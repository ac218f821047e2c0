package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.List;

/**
 * Stand-in for the OpenVPN engine's start call, which no registry serves and which needs a tunnel
 * device: see OpenVPNService.
 */
public class OpenVpnApi {
    public static void startVpn(Context context, String config, String name, String username, String password, List<String> blockedApps) {
        OpenVPNService.start(context, config);
    }
}
