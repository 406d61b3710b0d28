package com.garvatia.aino.data.remote

import com.garvatia.aino.utils.TokenManager

/**
 * توکن‌ها را فقط از TokenManager می‌خواند و refresh نمی‌کند.
 */
internal class TokenLoader(
    private val tokenManager: TokenManager
) {
    suspend operator fun invoke() = tokenManager.getTokensAsync()
}
