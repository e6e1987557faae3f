/*
 * Tests the progress dialogs against ProgressBarStateNotifier updates. Each dialog is opened on
 * the event thread and updates are posted through the notifier; flush then lets the event thread
 * apply them before label and bar are checked. The plain dialog shows percent and counts, and the
 * multi-step one counts a step for each new action name. The disposable one closes only after its
 * cancel is confirmed.
 */
package com.cg.cgsw.domain.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.utilities.process.ProgressBarStateNotifier;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressBarDialogTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    /**
     * The dialog is created with invokeAndWait so construction runs on the event thread. It is
     * shown with invokeLater so setVisible cannot hold the test thread, which then waits until the
     * dialog is on screen.
     */
    private static <T extends ProgressBarDialog> T open(Supplier<T> create) throws Exception {
        AtomicReference<T> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> dialog.set(create.get()));
        SwingUtilities.invokeLater(() -> dialog.get().setVisible(true));
        Dialogs.waitUntil(dialog.get()::isShowing);
        return dialog.get();
    }

    /** Lets the event thread run the updates posted so far. */
    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void followsTheNotifierUntilClosed() throws Exception {
        ProgressBarDialog dialog = open(() -> new ProgressBarDialog("Fortschritt", "Daten werden gepr\u00fcft"));

        ProgressBarStateNotifier.update(3, 8, "KHK");
        flush();
        // 3 of 8 is 37.5 percent, shown as 38.
        assertEquals("<html><body>Daten werden gepr\u00fcft<br>KHK - 38%</body></html>", dialog.label.getText());
        assertEquals(3, dialog.bar.getValue());
        assertEquals(8, dialog.bar.getMaximum());

        SwingUtilities.invokeAndWait(dialog::close);
        assertFalse(dialog.isDisplayable());
        // After close the dialog no longer follows the notifier, so the label still holds KHK.
        ProgressBarStateNotifier.update("DM2");
        flush();
        assertTrue(dialog.label.getText().contains("KHK"));
    }

    @Test
    void countsAStepForEachNewAction() throws Exception {
        ProgressBarMultipleStepsDialog dialog = open(
                () -> new ProgressBarMultipleStepsDialog("Fortschritt", "Dokumentationen werden gepr\u00fcft", 2));

        // An action name without counts makes the bar indeterminate.
        ProgressBarStateNotifier.update("KHK 2026/2");
        flush();
        assertTrue(dialog.bar.isIndeterminate());
        // With counts, 1 of 2 gives 50% and the bar becomes determinate; a new action name then
        // moves the label to step 2.
        ProgressBarStateNotifier.update(1, 2, "KHK 2026/2");
        flush();
        assertTrue(dialog.label.getText().contains("Schritt 1 von 2: KHK 2026/2 - 50%"));
        assertFalse(dialog.bar.isIndeterminate());
        ProgressBarStateNotifier.update("DM2 2026/2");
        flush();
        assertTrue(dialog.label.getText().contains("Schritt 2 von 2: DM2 2026/2"));

        SwingUtilities.invokeAndWait(dialog::close);
        assertFalse(dialog.isShowing());
    }

    @Test
    void cancelDisposesOnlyAfterYes() throws Exception {
        DisposableProgressBarDialog dialog = open(() -> new DisposableProgressBarDialog("Hinweis",
                "Warten auf Antwort zum KIM-Versand.", "M\u00f6chten Sie den Versandvorgang abbrechen?"));
        Thread answer = Dialogs.answer(d -> Dialogs.click(d, Dialogs.ui("OptionPane.noButtonText")));
        // The click is posted with invokeLater because it opens a confirmation pane, and the test
        // thread meanwhile joins the answer. After No, the dialog must stay open.
        SwingUtilities.invokeLater(dialog.cancelButton::doClick);
        answer.join();
        Dialogs.waitUntil(() -> Dialogs.optionPaneDialog() == null);
        assertTrue(dialog.isShowing());

        answer = Dialogs.answer(d -> Dialogs.click(d, Dialogs.ui("OptionPane.yesButtonText")));
        SwingUtilities.invokeLater(dialog.cancelButton::doClick);
        answer.join();
        Dialogs.waitUntil(() -> !dialog.isDisplayable());
        // The disposed dialog is taken off the notifier so that updates from later tests no longer
        // reach it.
        ProgressBarStateNotifier.unregisterObserver(dialog);
    }
}
