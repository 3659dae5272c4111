package com.valtarex.dsview.server.spaccess.dao;

/**
 * <p>
 * Marker for the data access classes of this package. Their constructors are
 * package visible.
 * </p>
 */
interface DAO {

}
