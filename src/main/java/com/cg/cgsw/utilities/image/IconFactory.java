package com.cg.cgsw.utilities.image;

import com.cg.cgsw.utilities.path.EPathManager;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Loads the images of the program from the class path.
 */
public final class IconFactory {

    /** Background of the dialogs when the user chose no colours. */
    public static final Color DEFAULT_FOREGROUND_COLOR = new Color(223, 240, 231);

    private static final IconFactory INSTANCE = new IconFactory();

    private IconFactory() {
    }

    public static IconFactory getInstance() {
        return INSTANCE;
    }

    /** @return the window icon of the program */
    public ImageIcon getIcon() {
        return getImage("dmp.png", EPathManager.PATH_IMAGE_SMALL.getPath());
    }

    /** @return the image file from the class-loader folder (no leading "/", trailing "/") */
    public ImageIcon getImage(String fileName, String resourceFolder) {
        // The class loader resolves names from the class-path root, so the folder takes no leading
        // "/" but needs a trailing one.
        return new ImageIcon(IconFactory.class.getClassLoader().getResource(resourceFolder + fileName));
    }
}
