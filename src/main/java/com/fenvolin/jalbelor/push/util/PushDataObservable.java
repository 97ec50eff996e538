/*
 * Keeps one shared Observable, created eagerly, through which push data reaches the registered
 * observers; every notifyObservers call reaches them, even when the same data is sent twice.
 */
package com.fenvolin.jalbelor.push.util;

import java.util.Observable;

/**
 * Hands push data to the installed plug-in Applications, which observe it.
 */
public class PushDataObservable extends Observable {

    private static final PushDataObservable mInstance = new PushDataObservable();

    private PushDataObservable() {
    }

    public static PushDataObservable getInstance() {
        return mInstance;
    }

    /**
     * Observable notifies only after setChanged, so every call marks a change first.
     */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
