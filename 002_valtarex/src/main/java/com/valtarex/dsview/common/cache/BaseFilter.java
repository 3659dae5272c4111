/*
 * Declares a marker interface with no members, for cache filter types.
 */
package com.valtarex.dsview.common.cache;

public interface BaseFilter
{

}
