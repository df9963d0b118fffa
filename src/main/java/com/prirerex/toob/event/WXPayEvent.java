/*
 * Immutable event object carrying one int value fixed at construction.
 */
package com.prirerex.toob.event;

public class WXPayEvent {
    public final int message;
    public WXPayEvent(int message) {
        this.message = message;
    }

}
