package com.welrator.aspirin.core;

/**
 * Aspirin's internals (the mail id of a queued message, {@code getMailID}): the served library's.
 */
public class AspirinInternal extends org.masukomi.aspirin.AspirinInternal {
}
