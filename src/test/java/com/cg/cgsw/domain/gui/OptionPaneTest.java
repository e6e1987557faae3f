/*
 * Checks the OptionPane helpers by answering each pane from a Dialogs.answer thread. Message
 * dialogs must show an icon, and confirm, input and option dialogs must return what was clicked or
 * typed. setColors must write the theme colors into UIManager.
 */
package com.cg.cgsw.domain.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cg.cgsw.domain.service.PreferencesService;
import com.cg.cgsw.utilities.image.IconFactory;
import com.cg.cgsw.utilities.path.EPathManager;

import java.awt.Color;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionPaneTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    /**
     * Waits until no option pane is showing, so the next test's answer thread cannot pick up a
     * pane left over from this one.
     */
    @AfterEach
    void closed() throws Exception {
        Dialogs.waitUntil(() -> Dialogs.optionPaneDialog() == null);
    }

    /**
     * True if some label in the dialog has an icon; when a non-null icon is given, it must be that
     * very instance.
     */
    private static boolean showsIcon(javax.swing.JDialog dialog, Icon icon) {
        return Dialogs.all(dialog, JLabel.class).stream().anyMatch(l -> l.getIcon() != null
                && (icon == null || l.getIcon() == icon));
    }

    @Test
    void messageDialogsShowTheirIcon() throws Exception {
        // The answer threads record what they saw here, and comparing the array as a string checks
        // both results at once.
        boolean[] shown = new boolean[2];
        Thread answer = Dialogs.answer(d -> {
            shown[0] = showsIcon(d, null) && d.getTitle().equals("Fehler");
            Dialogs.click(d, Dialogs.ui("OptionPane.okButtonText"));
        });
        OptionPane.showMessageDialog(null, "Die Datei fehlt.", "Fehler", JOptionPane.ERROR_MESSAGE);
        answer.join();

        // This icon is passed to the dialog, and the check requires that same object on a label.
        Icon info = IconFactory.getInstance().getImage("info.png", EPathManager.PATH_IMAGE_LARGE.getPath());
        answer = Dialogs.answer(d -> {
            shown[1] = showsIcon(d, info);
            Dialogs.click(d, Dialogs.ui("OptionPane.okButtonText"));
        });
        OptionPane.showMessageDialog(null, "Versand beendet.", "Hinweis", JOptionPane.INFORMATION_MESSAGE, info);
        answer.join();
        assertEquals("[true, true]", java.util.Arrays.toString(shown));
    }

    @Test
    void confirmDialogReturnsTheChoice() throws Exception {
        Thread answer = Dialogs.answer(d -> Dialogs.click(d, Dialogs.ui("OptionPane.noButtonText")));
        int choice = OptionPane.getConfirmDialog(null, "Patient anonymisieren?", "Frage", JOptionPane.YES_NO_OPTION);
        answer.join();
        assertEquals(JOptionPane.NO_OPTION, choice);
    }

    @Test
    void inputDialogReturnsTheText() throws Exception {
        Thread answer = Dialogs.answer(d -> {
            // The first text field gets the value before OK is clicked, so the dialog returns it.
            Dialogs.all(d, JTextField.class).get(0).setText("123456789");
            Dialogs.click(d, Dialogs.ui("OptionPane.okButtonText"));
        });
        String text = OptionPane.showInputDialog(null, "BSNR:", "Eingabe", JOptionPane.QUESTION_MESSAGE);
        answer.join();
        assertEquals("123456789", text);
    }

    @Test
    void optionDialogReturnsTheChosenOption() throws Exception {
        // Options are matched by their own text, so clicking Abbrechen gives its index in the
        // options array, 1.
        Thread answer = Dialogs.answer(d -> Dialogs.click(d, "Abbrechen"));
        int choice = OptionPane.showOptionDialog(null, "Jetzt senden?", "Versand", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Senden", "Abbrechen"}, "Senden");
        answer.join();
        assertEquals(1, choice);
    }

    @Test
    void dialogBackgroundFollowsTheUserColors() {
        // setColors changes global UIManager entries. Index 2 of the theme becomes
        // OptionPane.background, and null puts the IconFactory default back on Panel.background.
        Color[] colors = PreferencesService.GetLightBlueTheme();
        OptionPane.setColors(colors);
        assertSame(colors[2], UIManager.get("OptionPane.background"));
        OptionPane.setColors(null);
        assertSame(IconFactory.DEFAULT_FOREGROUND_COLOR, UIManager.get("Panel.background"));
    }
}
