/*
 * Replacement for the maker's com.valtarex.video.KVMSessionProfileConstants (not served by any
 * registry): the constants interface that KVM session profiles implement. The parts use none of
 * its constants, so it declares none.
 */
package com.valtarex.video;

/**
 * Marker for KVM session profile classes.
 */
public interface KVMSessionProfileConstants
{
}
