// Stand-in for the KBV crypto module (XKM): encrypts the files of the source folder for dispatch.
package de.kbv.xkm.extern;

import de.kbv.xkm.XKMException;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

/**
 * Each file of Quelle becomes "<file>.XKM" in Verschluesseltpfad (AES-GCM: 12-byte IV, then the
 * cipher text). Where the encrypted file is larger than the package size, it is written in parts
 * "<file>.1", "<file>.2", ... instead. The AES key is kept in Schluesselpfad (made on first use).
 */
@Getter
@Setter
public class XKMEinstieg {

    private static final String KEY_FILE = "xkm.key";

    @Getter(lombok.AccessLevel.NONE)
    private boolean server;

    @Getter(lombok.AccessLevel.NONE)
    private boolean einzelLaufVerzeichnis;

    private String paketgroesse;
    private String quelle;
    private String protokolldatei;
    private String protokollformat;
    private String arbeitsmodus;
    private String ausschusspfad;
    private String entschluesseltpfad;
    private String verschluesseltpfad;
    private String schluesselpfad;
    private String systempfad;
    private String externeArbeitsmodi;

    /** The settings come through the setters; the stand-in needs nothing from the config file. */
    public XKMEinstieg(String configFile) {
    }

    /** Returns 0 when files were encrypted, 1 when the source folder held none. */
    public int start() throws XKMException {
        File[] files = quelle == null ? null : new File(quelle).listFiles(File::isFile);
        if (files == null) {
            throw new XKMException(XKMException.QUELLE, "Das Quellverzeichnis " + quelle + " wurde nicht gefunden.", null);
        }
        Arrays.sort(files);
        long limit = packageSize();
        SecretKey key = key();
        File target = new File(verschluesseltpfad);
        List<String> protocol = new ArrayList<>();
        protocol.add("XKM-Protokoll, Arbeitsmodus " + arbeitsmodus + ", Paketgröße " + paketgroesse);
        try {
            Files.createDirectories(target.toPath());
            for (File file : files) {
                byte[] data = encrypt(key, Files.readAllBytes(file.toPath()));
                if (data.length <= limit) {
                    Files.write(new File(target, file.getName() + ".XKM").toPath(), data);
                    protocol.add(file.getName() + ": verschlüsselt");
                }
                else {
                    int parts = 0;
                    for (int from = 0; from < data.length; from += limit) {
                        byte[] part = Arrays.copyOfRange(data, from, (int) Math.min(data.length, from + limit));
                        Files.write(new File(target, file.getName() + "." + ++parts).toPath(), part);
                    }
                    protocol.add(file.getName() + ": verschlüsselt in " + parts + " Teilen");
                }
            }
            if (files.length == 0) {
                protocol.add("Keine Dateien zu verschlüsseln.");
            }
            writeProtocol(protocol);
        }
        catch (IOException e) {
            throw new XKMException(XKMException.DATEI, e.getMessage(), e);
        }
        return files.length == 0 ? 1 : 0;
    }

    private long packageSize() throws XKMException {
        if (paketgroesse == null || paketgroesse.equals("Unbegrenzt")) {
            return Integer.MAX_VALUE;
        }
        if (paketgroesse.equals("Diskette")) {
            return 1_457_664L;
        }
        if (paketgroesse.equals("CD")) {
            return 650L * 1024 * 1024;
        }
        throw new XKMException(XKMException.PAKETGROESSE, "Unbekannte Paketgröße " + paketgroesse, null);
    }

    private SecretKey key() throws XKMException {
        try {
            File file = new File(schluesselpfad, KEY_FILE);
            if (!file.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
                Files.write(file.toPath(), generator.generateKey().getEncoded());
            }
            return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
        }
        catch (IOException | GeneralSecurityException e) {
            throw new XKMException(XKMException.SCHLUESSEL, "Der Schlüssel in " + schluesselpfad + " ist nicht verfügbar: " + e, e);
        }
    }

    private static byte[] encrypt(SecretKey key, byte[] plain) throws XKMException {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        }
        catch (GeneralSecurityException e) {
            throw new XKMException(XKMException.SCHLUESSEL, e.getMessage(), e);
        }
    }

    /** Protokolldatei is a file, or a directory (existing or ending with a separator) that gets "XKM_Protokoll.<format>". */
    private void writeProtocol(List<String> lines) throws IOException {
        String format = protokollformat == null ? "pdf" : protokollformat;
        File file = new File(protokolldatei);
        if (file.isDirectory() || protokolldatei.endsWith(File.separator)) {
            file = new File(file, "XKM_Protokoll." + format);
        }
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        if (!format.equalsIgnoreCase("pdf")) {
            Files.write(file.toPath(), lines);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file); Document document = new Document()) {
            PdfWriter.getInstance(document, out);
            document.open();
            for (String line : lines) {
                document.add(new Paragraph(line));
            }
        }
    }
}
