package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores serializable objects in Preferences. An object is kept in the child node named by its key,
 * its serialized bytes split over the keys "0", "1", ... because a single preference value is
 * limited in length.
 */
public class PrefObj {

    /** Bytes per piece; putByteArray encodes them in Base64 within the value length limit. */
    private static final int PIECE = Preferences.MAX_VALUE_LENGTH * 3 / 4;

    public static void putObject(Preferences prefs, String key, Object o) throws IOException, BackingStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        byte[] data = bytes.toByteArray();
        Preferences node = prefs.node(key);
        // Clearing first drops leftover pieces of a longer earlier value, which getObject would
        // otherwise append.
        node.clear();
        // For example, 10000 bytes are stored as "0" with 6144 bytes and "1" with 3856 bytes.
        for (int i = 0, piece = 0; i < data.length; i += PIECE, piece++) {
            byte[] part = new byte[Math.min(PIECE, data.length - i)];
            System.arraycopy(data, i, part, 0, part.length);
            node.putByteArray(Integer.toString(piece), part);
        }
        // Writes the pieces to the backing store now.
        node.flush();
    }

    /** The object stored under key, or null when there is none. */
    public static Object getObject(Preferences prefs, String key) throws IOException, BackingStoreException, ClassNotFoundException {
        if (!prefs.nodeExists(key)) {
            return null;
        }
        Preferences node = prefs.node(key);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] part;
        // Reading stops at the first missing number, so the pieces must run on from "0" without a
        // gap.
        for (int piece = 0; (part = node.getByteArray(Integer.toString(piece), null)) != null; piece++) {
            bytes.write(part);
        }
        // A node that exists but holds no pieces counts as no object.
        if (bytes.size() == 0) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            // Throws ClassNotFoundException when the stored class cannot be loaded.
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static void removeObject(Preferences prefs, String key) throws BackingStoreException {
        if (prefs.nodeExists(key)) {
            prefs.node(key).removeNode();
            // The removal is written to the backing store now.
            prefs.flush();
        }
    }
}
