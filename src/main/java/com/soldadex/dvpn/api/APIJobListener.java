/*
 * Callback that ApiJobHandler passes on to AdmobWrapper after app data is accepted.
 */
package com.soldadex.dvpn.api;

public interface APIJobListener {
    void OnJobDone();
}
