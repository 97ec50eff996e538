package com.fenvolin.lib.push;

/**
 * Kept for KDPushManager.getObtainPushTagDelegate; tags are no longer obtained through it.
 */
@Deprecated
public interface IObtainPushTagDelegate {
}
