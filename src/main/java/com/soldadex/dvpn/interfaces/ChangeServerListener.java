package com.soldadex.dvpn.interfaces;

/**
 * Told by ServersFragment when the user picks another server.
 */
public interface ChangeServerListener {
    void onChangedServer();
}
