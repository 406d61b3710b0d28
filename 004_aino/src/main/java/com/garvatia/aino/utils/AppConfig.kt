package com.garvatia.aino.utils

import com.garvatia.aino.data.model.ApiVersion
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.remote.NetworkConnectionType
import com.garvatia.aino.data.remote.resolveNetworkEndpoint

/**
 * The build's settings from GeneratedAppConfig as typed values. API_URL is the base the API
 * resources resolve against, ending in "/", for example "https://host/api/v1/". The system
 * property aino.network.connection (a NetworkConnectionType name) overrides the connection type,
 * so a run or test can point the program at DEVELOPMENT_LOCAL.
 */
object AppConfig {
    val NETWORK_CONNECTION_TYPE: NetworkConnectionType =
        NetworkConnectionType.valueOf(
            System.getProperty("aino.network.connection") ?: GeneratedAppConfig.NETWORK_CONNECTION_TYPE
        )

    val GATEWAY: Gateway = Gateway.valueOf(GeneratedAppConfig.GATEWAY)

    val API_URL: String = "${resolveNetworkEndpoint(NETWORK_CONNECTION_TYPE).baseUrl}${ApiVersion.apiPath()}/"
}
