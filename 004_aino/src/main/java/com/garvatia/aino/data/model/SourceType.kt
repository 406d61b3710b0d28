/*
 * Lists the three serializable source kinds: bank, cash and wallet.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SourceType {
    BANK, CASH, WALLET
}
