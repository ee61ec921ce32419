package com.welrator.cdinnovation.tp.installer.netbeans.eib.obj;

import com.welrator.cdinnovation.tp.ssh.RemoteEIBDevice;

import java.io.Serializable;

/**
 * A touch-panel device on the network, reached over SSH through its RemoteEIBDevice. The status
 * values are read from the device on each call (the session stays open between calls); an
 * unreachable device gives empty texts.
 */
public class NetworkDevice implements Serializable {

    /**
     * Fixed, so a device saved in the Preferences still reads back after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private final RemoteEIBDevice device;

    public NetworkDevice(String name, RemoteEIBDevice device) {
        this.name = name;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RemoteEIBDevice getDevice() {
        return device;
    }

    /**
     * Nothing is read when connect fails.
     */
    public String getFirmwareVersion() {
        // Surrounding whitespace is trimmed here and in getLocalTime; the status is returned as
        // read.
        return device.connect() ? device.readFirmwareVersion().trim() : "";
    }

    public String getLocalTime() {
        return device.connect() ? device.readLocalTime().trim() : "";
    }

    public String getStatus() {
        return device.connect() ? device.readStatus() : "";
    }
}
