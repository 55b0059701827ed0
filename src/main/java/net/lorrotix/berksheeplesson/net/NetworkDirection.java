/*
 * Four message directions; SimpleChannel treats the two TO_CLIENT values as clientbound and the
 * rest as serverbound.
 */
package net.lorrotix.berksheeplesson.net;

public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER, LOGIN_TO_CLIENT, LOGIN_TO_SERVER
}
