/*
 * Holds two compile-time string constants that name a network connection type and a gateway.
 */
package com.garvatia.aino.utils

object GeneratedAppConfig {
    const val NETWORK_CONNECTION_TYPE = "DOMAIN"
    const val GATEWAY = "MELLAT"
}
