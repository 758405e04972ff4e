/*
 * Callback whose success and failure handlers both do nothing, so any result passed to it is
 * discarded.
 */
package com.lorredex.push;

final class EmptyCallback implements Callback<Boolean> {
    final PushService service;

    EmptyCallback(PushService service) {
        this.service = service;
    }

    @Override
    public final void onSuccess(Boolean result) {

    }

    @Override
    public final void onFailure(Throwable e) {

    }
}
