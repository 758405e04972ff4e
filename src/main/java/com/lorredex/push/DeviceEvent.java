package com.lorredex.push;

/**
 * Device events, kept apart from AppEvent application events.
 */
public enum DeviceEvent {
	// Device id has been updated/changed.
	DeviceIdChange
}
