/*
 * Three commands: start, restart and stop; each ordinal follows this order.
 */
package com.lorredex.push;

public enum ServiceAction {
    START, RESTART, STOP
}
