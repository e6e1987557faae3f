/*
 * Checks that MailSender writes mails as folders under Mailausgang/MAPI in the program home,
 * either per file or zipped. It also checks that a KV-Connect answer lacking its mail reaches the
 * controller as a failed send.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.domain.service.StartupService;
import com.cgm.cgmassist.common.MultiHashMap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The files of a folder mailed through the mail program, one mail per file or zipped. */
class MailSenderTest {

    @TempDir
    static Path home;

    @Test
    void filesAreMailedSeparatelyOrZipped(@TempDir Path dir) throws Exception {
        System.setProperty("dmp.home", home.toString());
        new StartupService().updateDatabase();
        Files.writeString(dir.resolve("a.XKM"), "A");
        Files.writeString(dir.resolve("a.idx"), "I");
        MailSender sender = new MailSender();
        sender.sendFilesAsEMail("mailto:kv@example.org", dir.toString(), false, true);
        // A folder that does not exist; the call must not throw.
        sender.sendFilesAsEMail("kv@example.org", dir.resolve("fehlt").toString(), false, false);
        sender.sendFilesAsEMail("kv@example.org", dir.toString(), true, false);

        File[] mails = home.resolve("Mailausgang/MAPI").toFile().listFiles();
        Arrays.sort(mails);
        // Three mail folders are expected in all, each holding mail.txt and one more entry. Every
        // mail.txt names the address without the mailto: prefix that the first call passed.
        assertEquals(3, mails.length);
        for (File mail : mails) {
            assertEquals(2, mail.list().length);
            assertTrue(Files.readString(mail.toPath().resolve("mail.txt")).contains("An: kv@example.org\n"));
        }
        // The last folder in name order holds export.zip with both files, a.XKM before a.idx.
        try (ZipFile zip = new ZipFile(new File(mails[2], "export.zip"))) {
            assertEquals(List.of("a.XKM", "a.idx"), zip.stream().map(e -> e.getName()).toList());
        }
    }

    @Test
    void aKvConnectAnswerWithoutItsMailIsAFailedSend() {
        DispatchManagerTest.Controller controller = new DispatchManagerTest.Controller();
        MailSender sender = new MailSender();
        sender.setStepThreeDispatchController(controller);
        MultiHashMap<String, Object> answer = new MultiHashMap<>();
        answer.put("function", "sendMail");
        // An answer naming the sendMail function but carrying no mail.
        sender.getKvConnectSendMailListener().pluginCallbackCustomFunctionReceived(answer, 0, "c1");
        // getNow returns its fallback only while the future is incomplete, so null here means the
        // callback ran with a null message id.
        assertNull(controller.kvConnectAnswer.getNow("no answer"));
    }
}
