/*
 * Converts Decimal values to and from serialized form. It reads either a JSON number or a JSON
 * string, and writes a bare numeric literal in JSON or a string in other formats. Both directions
 * go through requireFinite, so a non-finite value throws a SerializationException.
 */
package com.garvatia.aino.utils

import io.github.kormium.decimal.Decimal
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral

@OptIn(ExperimentalSerializationApi::class)
object DecimalSerializer : KSerializer<Decimal> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("io.github.kormium.decimal.Decimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Decimal {
        // With JSON, the primitive's content is used whether it arrived quoted or not, so 12.5 and
        // "12.5" both parse; objects and arrays fail the cast and throw.
        val rawValue = if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement() as? JsonPrimitive
                ?: throw SerializationException("Expected a decimal number or string")
            element.content
        } else {
            decoder.decodeString()
        }

        return try {
            Decimal.parse(rawValue)
        } catch (error: IllegalArgumentException) {
            // Parse failures are rethrown as SerializationException, with the original error kept
            // as the cause.
            throw SerializationException("Invalid decimal value", error)
        }.requireFinite()
    }

    override fun serialize(encoder: Encoder, value: Decimal) {
        val plainString = value.requireFinite().toPlainString()
        if (encoder is JsonEncoder) {
            // The unquoted literal writes the value as a JSON number token rather than a quoted
            // string.
            encoder.encodeJsonElement(JsonUnquotedLiteral(plainString))
        } else {
            encoder.encodeString(plainString)
        }
    }

    private fun Decimal.requireFinite(): Decimal {
        if (!isFinite()) {
            throw SerializationException("Non-finite decimals are not supported by the server")
        }
        return this
    }
}
