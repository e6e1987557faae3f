package com.cg.cgsw.domain.gui;

import com.cg.cgsw.utilities.image.IconFactory;
import com.cg.cgsw.utilities.logger.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * <p>
 * This class helps to prevent the use of standard JOptionPane and replaces them with a custom OptionPane.
 * Instead of using {@code JOptionPane} use the OptionPane method. Result is the same.
 */
public class OptionPane extends JOptionPane
{
    private static final long serialVersionUID = -4357904408391343467L;
    private static Color[] colors;

    /**
     * Selects which dialog the EDialog constructor shows.
     */
    public enum EDialog
    {
        MESSAGE, CONFIRMATION, INPUT,
    }

    /**
     * Creates an option pane and shows a message dialog.
     *
     * @param message message, that is shown to the user
     * @param title title of the dialog
     * @param type type of buttons and icon
     */
    public OptionPane(Object message, String title, int type)
    {
        init();
        showMessageDialog(null, message, title, type);
    }

    /**
     * Creates an option pane and shows a custom dialog type.
     *
     * @param dialog dialog type (message, confirmation, input).
     * @param frame frame, where the dialog is shown.
     * @param message message, that is shown to the user.
     * @param title title of the dialog.
     * @param type type of buttons and icon.
     */
    public OptionPane(EDialog dialog, Component frame, String message, String title, int type)
    {
        switch (dialog)
        {
        case MESSAGE:
            showMessageDialog(frame, message, title, type);
            break;
        case CONFIRMATION:
            getConfirmDialog(frame, message, title, type);
            break;
        case INPUT:
            showInputDialog(frame, message, title, type);
            break;
        default:
            // Reached by none of the three constants; a null dialog already fails at the switch.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates option pane for custom dialog.
     *
     * @param parentComponent component, where the dialog is shown.
     * @param message message, that is shown to the user.
     * @param title title of the dialog.
     * @param optionType type of buttons, like yes, no and cancel.
     * @param messageType message type.
     * @param icon optional icon.
     * @param options optional buttons with custom text.
     * @param initialValue default argument.
     */
    public OptionPane(Component parentComponent, Object message, String title, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue)
    {
        init();
        showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue);
    }

    /**
     * Returns null when the user cancels, as JOptionPane does.
     */
    public static String showInputDialog(Component parentComponent, Object message, String title, int messageType)
    {
        init();
        return JOptionPane.showInputDialog(parentComponent, message, title, messageType);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
    {
        init();
        JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType,
            Icon icon) throws HeadlessException
    {
        init();
        JOptionPane.showMessageDialog(parentComponent, message, title, messageType, icon);
    }

    /**
     * The last argument reaches showConfirmDialog as its option type, e.g. YES_NO_OPTION. The
     * result is 0 for Yes, 1 for No and -1 when the dialog is closed.
     */
    public static int getConfirmDialog(Component frame, String message, String title, int optionType)
    {
        init();
        return JOptionPane.showConfirmDialog(frame, message, title, optionType);
    }

    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
            int messageType, Icon icon, Object[] options, Object initialValue)
    {
        init();
        return JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options,
                initialValue);
    }

    /**
     * Initializes the UI.
     */
    private static void init()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException e)
        {
            Logger.getInstance().error(OptionPane.class, e.getMessage(), e);
        }

        // Only index 2 is used, so a non-null array needs at least three entries.
        if (colors != null)
        {
            UIManager.put("OptionPane.background", colors[2]);
            UIManager.put("Panel.background", colors[2]);
        } else
        {
            UIManager.put("OptionPane.background", IconFactory.DEFAULT_FOREGROUND_COLOR);
            UIManager.put("Panel.background", IconFactory.DEFAULT_FOREGROUND_COLOR);
        }
    }

    /**
     * Getter method for foreground colors in menu panel. Currenty used to set dialog background colors.
     *
     * @return Returns array of current used colors.
     */
    public static Color[] getColors()
    {
        return colors;
    }

    /**
     * Setter method for foreground colors in menu panel, used to set dialog background colors.
     *
     * @param colors Array of new colors, when {@code null} is entered, defaul colors will be set.
     */
    public static void setColors(Color[] colors)
    {
        OptionPane.colors = colors;
        init();
    }
}
