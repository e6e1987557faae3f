/*
 * Checks that CustomDayPasswordDialog refuses a wrong day password. One thread types into the
 * dialog and presses Enter, another answers the error pane that follows, and the test then reads
 * the dialog's title, result and entered password.
 */
package com.cg.cgsw.domain.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomDayPasswordDialogTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    /**
     * Returns the first showing password dialog, or null while none is on screen.
     */
    private static CustomDayPasswordDialog showing() {
        for (Window window : Window.getWindows()) {
            if (window instanceof CustomDayPasswordDialog && window.isShowing()) {
                return (CustomDayPasswordDialog) window;
            }
        }
        return null;
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        // Waits for the dialog, then on the event thread sets the text and sends Enter as a
        // key-release event. Checked exceptions are wrapped because a Runnable cannot throw them.
        Thread typist = new Thread(() -> {
            try {
                Dialogs.waitUntil(() -> showing() != null);
                SwingUtilities.invokeAndWait(() -> {
                    JPasswordField field = Dialogs.all(showing(), JPasswordField.class).get(0);
                    field.setText("geraten");
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_ENTER, '\n'));
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        typist.start();
        // A one-element array lets the answer lambda pass the pane's title back to the test
        // thread.
        String[] title = new String[1];
        Thread answer = Dialogs.answer(d -> {
            title[0] = d.getTitle();
            Dialogs.click(d, Dialogs.ui("OptionPane.okButtonText"));
        });
        // Both helper threads are started before the dialog is created, because each waits for a
        // window that creating it opens.
        CustomDayPasswordDialog dialog = new CustomDayPasswordDialog("Test");
        typist.join();
        answer.join();
        assertEquals("Bitte geben Sie das Tagespasswort ein", dialog.getTitle());
        assertFalse(dialog.getResult());
        assertEquals("geraten", dialog.getPassword());
        assertEquals("Falsches Passwort", title[0]);
    }
}
