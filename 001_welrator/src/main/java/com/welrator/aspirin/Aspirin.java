package com.welrator.aspirin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * The built-in direct mail delivery (an MTA that looks up the recipients' mail exchangers itself):
 * the served Aspirin library, with {@link #attachNewMimeMessage} added.
 */
public class Aspirin extends org.masukomi.aspirin.Aspirin {

    /**
     * A copy of the given message on Aspirin's mail session, carrying a new Aspirin mail id
     * (see {@link com.welrator.aspirin.core.AspirinInternal#getMailID}), ready for {@link #add}.
     */
    public static MimeMessage attachNewMimeMessage(MimeMessage source) throws MessagingException {
        // The id is taken from a newly created message, so the copy never reuses an id the source
        // may already carry.
        String mailId = org.masukomi.aspirin.AspirinInternal.getMailID(createNewMimeMessage());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Writing the whole message out and parsing it again builds the copy from bytes, apart
            // from the source's session; an IOException here surfaces as a MessagingException.
            source.writeTo(bytes);
        } catch (IOException e) {
            throw new MessagingException("Unable to copy the message: " + e.getMessage(), e);
        }
        MimeMessage msg = new MimeMessage(Session.getDefaultInstance(System.getProperties()),
                new ByteArrayInputStream(bytes.toByteArray()));
        // Set after parsing, so it replaces any mail id header copied from the source.
        msg.setHeader(HEADER_MAIL_ID, mailId);
        return msg;
    }
}
