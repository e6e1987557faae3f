/*
 * Modal dialog that asks for the current day password and records whether it matched. The
 * constructor builds the absolutely positioned UI, then shows the dialog. setVisible blocks until
 * OK, Enter or the window close hides it. The constructor then compares the entry with
 * DayPassword.getCurrentDayPassword(). On a match it logs the caller-given function name and sets
 * the result; on a mismatch it shows an error dialog. Callers read getResult() after the
 * constructor returns.
 */
package com.cg.cgsw.domain.gui;

import com.cg.cgsw.communication.helper.DayPassword;
import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * This Class is used to ask the user for a password
 * 
 * 
 */

public class CustomDayPasswordDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private JLabel lblText;
    private JLabel lblIcon;
    private JPasswordField passwordField;
    private JPanel mainPanel;
    private JButton okButton;
    /**
     * Stays false unless the entered text equals the day password.
     */
    private boolean result;

    private IResourceReader messageReader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_MESSAGE);
    private IResourceReader labelReader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_GUI);

    /**
     * Constructor - creates Frame and set Layout
     * 
     * @param function
     * 
     */
    public CustomDayPasswordDialog(String function)
    {
        super();
        setTitle(messageReader.getValue("INSERT_PASSWORD"));
        init();
        // Modality must be set before setVisible so that the call blocks; otherwise the check
        // below would run at once on an empty field.
        setModal(true);
        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(true);

        // Runs only after the dialog is hidden, so it sees the text the user entered.
        if (!String.copyValueOf(passwordField.getPassword()).equals(DayPassword.getCurrentDayPassword())) // if
                                                                                                          // incorrect
        {
            OptionPane.showMessageDialog(null, messageReader.getValue("WRONG_PASSWORD_LONG"),
                    messageReader.getValue("WRONG_PASSWORD"), JOptionPane.ERROR_MESSAGE);
        } else
        {
            Logger.getInstance().info(JPasswordField.class, "Used secure function from: " + function);
            result = true;
        }
    }

    public boolean getResult()
    {
        return result;
    }

    private void init()
    {
        this.setResizable(false);

        this.mainPanel = new JPanel();
        this.mainPanel.setBackground(new Color(226, 170, 171));
        this.mainPanel.setOpaque(true);
        // With no layout manager, every component is placed by its setBounds call; the
        // BorderLayout constraints passed to add have no effect.
        this.mainPanel.setLayout(null);

        this.okButton = new JButton(labelReader.getValue("OK"));
        this.okButton.setMnemonic(KeyEvent.VK_O);

        this.okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Hiding the dialog ends the blocking setVisible call in the constructor, which
                // then checks the password.
                CustomDayPasswordDialog.this.setVisible(false);
            }
        });

        this.mainPanel.add(okButton, BorderLayout.SOUTH);
        this.okButton.setBounds(86, 129, 138, 25);

        this.passwordField = new JPasswordField();
        this.mainPanel.add(passwordField, BorderLayout.CENTER);
        this.passwordField.setOpaque(true);
        this.passwordField.requestFocus();
        this.passwordField.setBounds(68, 90, 218, 27);

        this.passwordField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent evt)
            {
                // Enter is handled on key release and closes the dialog the same way as the OK
                // button.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    CustomDayPasswordDialog.this.setVisible(false);
                }
            }
        });

        this.lblIcon = new JLabel(new ImageIcon(this.getClass().getClassLoader()
                .getResource(EPathManager.PATH_IMAGE_LARGE.getPath() + "lock.png")));
        this.mainPanel.add(lblIcon);
        this.lblIcon.setBounds(12, 90, 44, 37);

        this.lblText = new JLabel();
        this.mainPanel.add(lblText);
        this.lblText.setBounds(12, 12, 301, 66);
        this.lblText.setText(messageReader.getValue("SUPPORT"));

        getContentPane().add(mainPanel);
        this.mainPanel.setBounds(0, 0, 314, 175);
        // pack sizes the window from this preferred size, not from the bounds set above.
        this.mainPanel.setPreferredSize(new Dimension(335, 166));
    }

    public String getPassword()
    {
        // Returns the entered text, which is still available after the dialog is hidden.
        return String.copyValueOf(passwordField.getPassword());
    }

    /**
     * Test the Dialog
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // The constructor shows the dialog and blocks until it is hidden.
        new CustomDayPasswordDialog("");
    }
}
