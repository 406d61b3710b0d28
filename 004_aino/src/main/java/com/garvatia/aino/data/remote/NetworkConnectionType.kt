/*
 * Enumerates four ways of addressing the network connection.
 */
package com.garvatia.aino.data.remote

enum class NetworkConnectionType {
    DEVELOPMENT_IP,
    DEVELOPMENT_LOCAL,
    IP,
    DOMAIN
}
