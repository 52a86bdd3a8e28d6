package com.dralevan.gcm;

/**
 * Holder type of RDAppManager's push client field; push registration goes through
 * RDFirebaseInstanceIDService.
 */
public class GCMClientManager {
}
