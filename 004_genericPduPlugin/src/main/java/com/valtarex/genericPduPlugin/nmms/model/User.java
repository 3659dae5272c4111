/*
 * Declares User as an empty class with no fields or methods.
 */
package com.valtarex.genericPduPlugin.nmms.model;

public class User
{
}
