package com.cg.cgsw.domain.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Finds and answers the dialogs a test opens. */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 s, then fails. The condition is checked once more
     * after the loop, so success on the last try still passes.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Waits for the showing option pane dialog and runs the answer on the event thread. */
    public static Thread answer(Consumer<JDialog> answer) {
        // Runs on its own thread because the caller is about to block in a modal dialog. Start it
        // before the call and join it after.
        Thread thread = new Thread(() -> {
            try {
                JDialog[] found = new JDialog[1];
                waitUntil(() -> (found[0] = optionPaneDialog()) != null);
                // show() posts the dialog's COMPONENT_SHOWN, which resets the pane's value, under the
                // tree lock: the answer is queued after it, or it would be lost.
                synchronized (found[0].getTreeLock()) {
                }
                // invokeAndWait ensures join() returns only after the answer has run on the event
                // thread.
                SwingUtilities.invokeAndWait(() -> answer.accept(found[0]));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }

    /** Clicks the button with this text. */
    public static void click(JDialog dialog, String text) {
        // The first button with this text is clicked. If none matches, NoSuchElementException is
        // thrown.
        all(dialog, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
    }

    /** The button text the look and feel uses, e.g. for "OptionPane.yesButtonText". */
    public static String ui(String key) {
        // Button texts depend on look and feel and locale, so they are looked up instead of
        // written out.
        return UIManager.getString(key);
    }

    /**
     * First showing JDialog with a JOptionPane anywhere in its tree, or null.
     */
    static JDialog optionPaneDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && !all((JDialog) window, JOptionPane.class).isEmpty()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Depth-first. A matching container is also searched, so nested matches are included.
     */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
