/*
 * An IOException signalling that token refresh cannot happen right now.
 */
package com.garvatia.aino.data.remote

import java.io.IOException

internal class TokenRefreshTemporarilyUnavailableException : IOException("Token refresh is temporarily unavailable")
