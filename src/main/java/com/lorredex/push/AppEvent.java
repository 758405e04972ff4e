package com.lorredex.push;

/**
 * LAUNCH is posted on the client's event bus on a fresh start.
 */
public enum AppEvent {
	// Application was run from scratch
	LAUNCH
}
