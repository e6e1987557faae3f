/*
 * Builds a copy of a received KV-Connect mail and then reads its decrypted MIME text. The
 * constructor first copies each property that has a public getter and a matching setter on
 * DtoKvConnectMailReceived. It then reads the MIME message from this object, so the copy must run
 * first. Mime walks the parts once, keeping the first XML part as raw bytes and the first inline
 * plain-text part as the body. getAcknowledgmentObject parses those bytes again on every call.
 */
package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.communication.xml.XMLParser;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.DmpEmpfangsquittung;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A received KV-Connect mail with its decrypted MIME message read: the text body and the acknowledgment XML
 * (the first XML part).
 */
public class DtoKvConnectMailReceivedWithMimeHandling extends DtoKvConnectMailReceived {

    private final Mime mime;

    /** Copies the mail's properties and reads its decrypted MIME message. */
    public DtoKvConnectMailReceivedWithMimeHandling(DtoKvConnectMailReceived mail)
            throws IOException, MessagingException, InvocationTargetException, IllegalAccessException {
        // getMethods also returns inherited public methods, so the loop covers properties declared
        // in superclasses too; getClass is skipped because Object declares it.
        for (Method getter : DtoKvConnectMailReceived.class.getMethods()) {
            String name = getter.getName();
            // The prefix length cuts off get or is, so isRead pairs with setRead and getSubject
            // pairs with setSubject.
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || getter.getParameterCount() > 0 || Modifier.isStatic(getter.getModifiers())
                    || getter.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                // The setter must take exactly the getter's return type, so one declared for a
                // different type throws NoSuchMethodException and the property is skipped.
                DtoKvConnectMailReceived.class.getMethod("set" + name.substring(prefix), getter.getReturnType())
                        .invoke(this, getter.invoke(mail));
            } catch (NoSuchMethodException e) {
                // a read-only property
            }
        }
        // This is called on the copy, so it only sees the mail's data because the loop above has
        // already filled this object.
        String message = getDecryptedMimemessage();
        // A null message becomes an empty string, so Mime always parses non-null input.
        mime = new Mime(message == null ? "" : message);
    }

    public Mime getMime() {
        return mime;
    }

    /** The acknowledgment of the KV, null if the message holds no XML part. */
    public DmpEmpfangsquittung getAcknowledgmentObject() throws JAXBException {
        byte[] xml = mime.acknowledgment;
        // A new parser is built on each call, and the result is not cached.
        return xml == null ? null : new XMLParser<DmpEmpfangsquittung>()
                .createObjectFromXml(DmpEmpfangsquittung.class, new ByteArrayInputStream(xml));
    }

    /** The parts of the MIME message. */
    public static class Mime {

        private String body;
        private byte[] acknowledgment;

        /**
         * The session has empty properties and only serves to parse the message. The text is
         * turned back into UTF-8 bytes for MimeMessage.
         */
        Mime(String message) throws MessagingException, IOException {
            read(new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))));
        }

        private void read(Part part) throws MessagingException, IOException {
            String fileName = part.getFileName();
            // Multipart is tested first, so a container part is never taken as the body or the
            // XML. Its children are read depth-first in order.
            if (part.isMimeType("multipart/*")) {
                Multipart parts = (Multipart) part.getContent();
                for (int i = 0; i < parts.getCount(); i++) {
                    read(parts.getBodyPart(i));
                }
            } else if (part.isMimeType("text/xml") || part.isMimeType("application/xml")
                    || (fileName != null && fileName.toLowerCase().endsWith(".xml"))) {
                // Only the first XML part found in that order is kept, and later ones are ignored.
                // A file name such as Quittung.XML counts as XML even under another MIME type.
                if (acknowledgment == null) {
                    acknowledgment = part.getInputStream().readAllBytes();
                }
            } else if (part.isMimeType("text/plain") && body == null && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
                body = part.getContent().toString();
            }
        }

        /** The text of the message, null if it has none. */
        public String getBody() {
            return body;
        }
    }
}
