/*
 * Declares one no-argument callback, refreshKeys, for implementers to refresh their keys.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

public interface NodeUpdater {
    public void refreshKeys();
}
