/*
 * Rewrites incoming options JSON before the generated serializer decodes it. transformDeserialize
 * asks readModel to resolve model, phomemoModel and vendorModel, then keeps at most one distinct
 * PrinterModel. Objects with neither legacy key pass through untouched. Every rejection goes
 * through serializationFailure, so callers see a SerializationException carrying a
 * LocalizedException.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.TextKey
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.jsonObject

/**
 * Accepts the legacy phomemoModel and vendorModel fields and merges them
 * into the model field.
 */
object ThermalOptionsSerializer :
    JsonTransformingSerializer<ThermalOptions>(ThermalOptions.generatedSerializer()) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        val source = element.jsonObject
        // Without a legacy key, the model field is not checked here either and goes straight to
        // the generated serializer.
        if ("phomemoModel" !in source && "vendorModel" !in source) return element

        val phomemo = readModel(source, "phomemoModel")
        val vendor = readModel(source, "vendorModel")
        // Setting both legacy fields fails even when they name the same model, unlike the check
        // below.
        if (phomemo != null && vendor != null) {
            serializationFailure(TextKey.conflicting_printer_models) {
                "Only one printer model can be selected"
            }
        }
        // distinct lets repeats pass: model and vendorModel naming the same id count as one.
        val models =
            listOfNotNull(readModel(source, "model"), phomemo, vendor).distinct()
        if (models.size > 1) {
            serializationFailure(TextKey.conflicting_printer_models) {
                "Conflicting printer models"
            }
        }
        // Writes the single model's enum name; when every field is absent or null, any existing
        // model entry is left as it was.
        return JsonObject(
            source.toMutableMap().apply {
                remove("phomemoModel")
                remove("vendorModel")
                models.singleOrNull()?.let { put("model", JsonPrimitive(it.name)) }
            },
        )
    }

    /**
     * An absent field and JSON null both mean no model; a number, boolean, array or object fails
     * as invalid.
     */
    private fun readModel(source: JsonObject, field: String): PrinterModel? {
        val element = source[field] ?: return null
        if (element is JsonNull) return null
        val value =
            (element as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content
                ?: serializationFailure(TextKey.invalid_printer_model) {
                    "Invalid printer model"
                }
        val id = value
        // phomemoModel values carry no brand prefix, so an id of abc is looked up as PHOMEMO_abc.
        val model =
            when (field) {
                "model" -> PrinterModel.fromId(id)
                "phomemoModel" -> PrinterModel.fromId("PHOMEMO_$id")
                else -> PrinterModel.fromId(id)
            }
                ?: serializationFailure(TextKey.unknown_printer_model, id) {
                    "Unknown printer model: $id"
                }
        // A vendorModel that resolves to a Phomemo-brand model is rejected.
        if (field == "vendorModel" && model.brand == PrinterBrand.PHOMEMO) {
            serializationFailure(TextKey.invalid_printer_model) {
                "Invalid legacy vendor model"
            }
        }
        return model
    }
}

/**
 * Returns Nothing, so callers can use it after ?: or as a bare statement. The
 * SerializationException reuses the localized exception's message and keeps that exception as its
 * cause.
 */
private inline fun serializationFailure(
    key: TextKey,
    vararg arguments: Any,
    diagnosticMessage: () -> String,
): Nothing {
    val cause = LocalizedException(key, arguments.toList(), diagnosticMessage())
    throw SerializationException(cause.message, cause)
}
