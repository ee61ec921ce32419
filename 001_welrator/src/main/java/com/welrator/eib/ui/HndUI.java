package com.welrator.eib.ui;

import java.rmi.Remote;

/**
 * UI/VDevice handle.
 * 
 */
public interface HndUI extends Remote {
}
