/*
 * Phases of database sync and cache reload broadcast to service and model listeners.
 */
package com.valtarex.dsview.event;

public enum DBEventType {

	PreIncremental, PostIncremental, PreSnapshot, PostSnapshot, PerformInitialize, PerformReload, Initialized, UnInitialized
}
