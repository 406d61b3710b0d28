/*
 * Shared JSON setup that ignores unknown keys and serializes contextual Decimal properties with
 * DecimalSerializer.
 */
package com.garvatia.aino.utils

import io.github.kormium.decimal.Decimal
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

val localJson = Json {
    ignoreUnknownKeys = true

    serializersModule = SerializersModule {
        contextual(Decimal::class, DecimalSerializer)
    }
}
