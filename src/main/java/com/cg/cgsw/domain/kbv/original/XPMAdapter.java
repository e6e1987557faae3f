package com.cg.cgsw.domain.kbv.original;

import de.kbv.xpm.core.XPMException;
import de.kbv.xpm.core.io.PruefAdapter;

/**
 * Adapter for KBV-XPM core API.<br/>
 * <br/>
 * Uses the adapter pattern to override the methods which are not needed to process the dmp.
 */
class XPMAdapter extends PruefAdapter
{

    /**
     * The class is serializable through its superclass, so the version id is kept fixed at 1.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The default files are not saved, so this does nothing.
     */
    @Override
    public void saveVorgabedateien(final String sOutputDir, final String sContainer) throws XPMException
    {
        // intentionally empty
    }
}
