package com.valtarex.dsview.server.util.nmm.pres.info;

/**
 * Marks the classes of the plug-in presentation pages. The classes that implement it read no
 * constant through it, so it declares none.
 */
public interface PageConstants
{
}
