/*
 * Progress dialog with a cancel button. The parent constructor builds the dialog and registers it
 * with the progress notifier. This constructor then adds the button below the bar and enlarges the
 * window to fit it.
 */
package com.cg.cgsw.domain.gui;

import java.awt.Dimension;

import javax.swing.JButton;

public class DisposableProgressBarDialog extends ProgressBarDialog
{
    JButton cancelButton = new JButton("Abbrechen");

    public DisposableProgressBarDialog(String title, String text, String disposeMessage)
    {
        super(title, text);

        // Cancel closes the dialog (unregistering it from the progress notifier) only after the
        // user confirms.
        cancelButton.addActionListener(e -> {
            int selection = OptionPane.showConfirmDialog(this, disposeMessage, "Hinweis",
                    OptionPane.YES_NO_OPTION, OptionPane.QUESTION_MESSAGE);
            // JOptionPane defines OK_OPTION and YES_OPTION with the same value, so a Yes answer
            // matches here.
            if (selection == OptionPane.OK_OPTION)
                close();
        });

        cancelButton.setBounds(59, 124, 360, 27);
        this.getContentPane().add(cancelButton);
        // The window is 30 pixels taller than the parent's 180 to make room for the button at y
        // 124.
        this.setPreferredSize(new Dimension(440, 210));

        // Packs again because the parent packed before the button and the new size existed.
        this.pack();
    }

    public static void main(String[] args)
    {
        DisposableProgressBarDialog dialog = new DisposableProgressBarDialog("Test", "Hier wird schwer gearbeitet...",
                "M\u00f6chten Sie den Vorgang abbrechen?");
        dialog.setVisible(true);
    }
}
