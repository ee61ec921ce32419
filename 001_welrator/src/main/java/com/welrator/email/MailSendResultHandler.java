package com.welrator.email;

/**
 * Told the outcome of a {@link MailService#send} on the mail worker thread.
 */
public interface MailSendResultHandler {

    /** the mail was handed over (external server) or queued for delivery (built-in delivery) */
    void onSend(String messageId);

    /** the mail could not be sent or queued */
    void onSendError(Exception e);
}
