/*
 * Sends e-mail according to the SMTP settings read from Setup on each call. Mode 0 disables
 * sending, mode 1 hands mail to the embedded Aspirin mail agent, and any other number uses an
 * external SMTP server configured by host, ports and optional login. `send` only validates and
 * configures the message, then queues one of two Work objects on its worker pool. The actual
 * delivery and the result-handler callback therefore happen later, on a worker thread.
 */
package com.welrator.email;

import com.welrator.aspirin.Aspirin;
import com.welrator.aspirin.core.AspirinInternal;
import com.welrator.embed.gui.Setup;
import com.welrator.work.Work;
import com.welrator.work.Workers;

import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.log4j.Logger;

public class MailService {
    
    private static final Logger log = Logger.getLogger(MailService.class);
    
    /**
     * Every queued mail of the single service instance goes through this pool, so `send` returns
     * before delivery is attempted.
     */
    private Workers workers = new Workers(1,1);
    
    private MailService() {
    
    }
    
    /**
     * Returns true only when the mail was queued, and false for a disabled service or bad
     * configuration. A true result says nothing about delivery, which is reported later through
     * the handler.
     */
    public boolean send(Email mail, MailSendResultHandler resultHandler) {
        Map setup = Setup.getConfigData();
        String modeStr = Setup.getString(setup, "SMTP_MODE");
        int    mode = 0;
        try {
            // A missing or non-numeric SMTP_MODE also throws NumberFormatException here, so
            // sending is skipped rather than defaulting to disabled.
            mode = Integer.parseInt(modeStr);
        } 
        catch (java.lang.NumberFormatException nfe) {
            log.error("Unable to parse MailService Mode='" + modeStr + "'! Skip eMail sending!");
            return false;
        }
        if (mode == 0) {
            if (log.isDebugEnabled()) log.debug("Service is Disabled! Skip eMail sending! Mode=" + mode + " ModeStr='" + modeStr + "'");
            return false;
        }
    
        // Each enabled mode needs a non-blank sender address; the display name below is optional.
        String s = Setup.getString(setup, "SMTP_SEND_FROM","");
        if (s.trim().isEmpty()) {
            log.warn("SMTP Sender eMail is not defined, but Service is enabled! Fix SMTP Configuration! Skip eMail sending!");
            return false;
        }
        String s2 = Setup.getString(setup, "SMTP_SENDER_NAME", "");
        try {
            if (s2.trim().isEmpty()) mail.setFrom(s);
            else                     mail.setFrom(s,s2);
        } 
        catch (EmailException ee) {
            log.warn("SMTP Sender eMail is not valid! Fix SMTP Configuration! Error:" + ee.getMessage());
            return false;
        }
        
        // Mode 1 always targets plain SMTP on localhost:25 and ignores the server, port and login
        // settings that follow.
        if (mode == 1) {
            mail.setHostName("localhost");
            mail.setSmtpPort(25);
            mail.setSSL(false);
            mail.setTLS(false);
            workers.addWork(new MailAspirinWork(mail, resultHandler));
            return true;
        }
        
        // Reached for every mode other than 0 and 1, for example 2 or -1.
        s = Setup.getString(setup, "SMTP_SERVER", "");
        if (s.trim().isEmpty()) {
            log.warn("SMTP Server is not defined, but Service is enabled! Fix SMTP Configuration! Skip eMail sending!");
            return false;
        }
        mail.setHostName(s);
        int i = Setup.getInteger(setup, "SMTP_PORT", 25);
        mail.setSmtpPort(i);
        // The SSL port is read but is used only if SSL is switched on, and SSL is turned off
        // below.
        i = Setup.getInteger(setup, "SMTP_SSL_PORT", 465);
        mail.setSslSmtpPort(String.valueOf(i));
        s = Setup.getString(setup, "SMTP_USER", "");
        boolean login = false;
        // Authentication is set only when a user is present and SMTP_LOGIN_MODE is exactly "1".
        // With any other value, for example "0", the mail is sent without login even if a password
        // is stored.
        if (!s.trim().isEmpty()) {
            if ("1".equalsIgnoreCase(Setup.getString(setup, "SMTP_LOGIN_MODE", "0"))) {
                mail.setAuthentication(s, Setup.getString(setup, "SMTP_PASSWORD", ""));
                login = true;
            }
        }
        
        // STARTTLS, when the server offers it, protects a login's user and password.
        mail.setSSL(false);
        mail.setTLS(login);

        workers.addWork(new MailWork(mail, resultHandler));
        return true;
    }
    
    /**
     * Sends through the external server, blocking the worker thread for the whole transfer. It
     * returns the message ID on success or the EmailException on failure, and in each case reports
     * the result to the handler when one is given.
     */
    private class MailWork extends Work {
        Email                 email;
        MailSendResultHandler resultHandler;
        
        MailWork(Email email, MailSendResultHandler resultHandler) {
            this.email          = email;
            this.resultHandler  = resultHandler;
        }
    
        @Override
        public Object execute() {
            try {
                long start = System.currentTimeMillis();
                if (log.isDebugEnabled()) {
                    log.debug("Trying to send eMail via external SMTP Server: " + email.getHostName() + ":" + email.getSmtpPort());
                    log.debug("From   : " + email.getFromAddress());
                    log.debug("To     : " + email.getToAddresses());
                    log.debug("Subject: " + email.getSubject());
                }
                String messageId = email.send();
                long now = System.currentTimeMillis();
                if (log.isDebugEnabled()) log.debug("External SMTP: eMail send done! MessageId=" + messageId + " sending time=" + (now-start) + "ms.");
                if (resultHandler != null) resultHandler.onSend(messageId);
                return messageId;
            }
            catch (EmailException ee) {
                log.error("External SMTP: eMail send fail: " + ee.getMessage(), ee);
                if (resultHandler != null) resultHandler.onSendError(ee);
                return ee;
            }
        }
    }
    
    /**
     * Builds the MIME message and passes it to Aspirin instead of connecting to a server. Success
     * means `Aspirin.add` returned without an exception. Both EmailException and
     * MessagingException are reported through the handler and returned.
     */
    private class MailAspirinWork extends Work {
        Email                 email;
        MailSendResultHandler resultHandler;
        
        MailAspirinWork(Email email, MailSendResultHandler resultHandler) {
            this.email          = email;
            this.resultHandler  = resultHandler;
        }
    
        @Override
        public Object execute() {
            try {
                long start = System.currentTimeMillis();
                if (log.isDebugEnabled()) {
                    log.debug("Trying to send eMail via internal SMTP MTA: " + email.getHostName() + ":" + email.getSmtpPort());
                    log.debug("From   : " + email.getFromAddress());
                    log.debug("To     : " + email.getToAddresses());
                    log.debug("Subject: " + email.getSubject());
                }
                email.buildMimeMessage();
                MimeMessage mmsg = email.getMimeMessage();
                // The returned message replaces the original, so the same object is added and then
                // used to look up the ID.
                mmsg = Aspirin.attachNewMimeMessage(mmsg);
                Aspirin.add(mmsg);
                String messageId = AspirinInternal.getMailID(mmsg);
                long now = System.currentTimeMillis();
                if (log.isDebugEnabled()) log.debug("Aspirin: eMail send done! MessageId=" + messageId + " sending time=" + (now-start) + "ms.");
                if (resultHandler != null) resultHandler.onSend(messageId);
                return messageId;
            }
            catch (EmailException ee) {
                log.error("Aspirin: eMail send fail: " + ee.getMessage(), ee);
                if (resultHandler != null) resultHandler.onSendError(ee);
                return ee;
            }
            catch (MessagingException me) {
                log.error("Aspirin: eMail send fail: " + me.getMessage(), me);
                if (resultHandler != null) resultHandler.onSendError(me);
                return me;
            }
        }
    }
    
    private static MailService instance = null;
    
    /**
     * Lazily creates the one shared instance; `synchronized` stops two threads from each making
     * their own, each with its own worker pool.
     */
    public static synchronized MailService getInstance() {
        if (instance == null) {
            instance = new MailService();
        }
        return instance;
    }
}
