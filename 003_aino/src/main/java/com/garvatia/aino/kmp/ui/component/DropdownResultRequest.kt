/*
 * Lets a screen that creates a new item hand its id back to the screen that opened it, using the
 * previous back stack entry's saved state. That opener stores a JSON-encoded DropdownResultRequest
 * under "custom_dropdown_result_request". The sender checks that the request's type matches,
 * writes a JSON-encoded DropdownNewItemResult under the request's result key, then clears the
 * request. The decoders return null on malformed JSON.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.navigation.NavHostController
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class DropdownResultRequest(
    val resultKey: String,
    val type: DropdownType,
)

fun NavHostController.sendDropdownResultIfNeeded(type: DropdownType, id: Long?): Boolean {
    val prev = previousBackStackEntry ?: return false

    val requestStr = prev.savedStateHandle.get<String>("custom_dropdown_result_request") ?: return false
    val request = requestStr.toDropdownResultRequestOrNull() ?: return false
    
    /**
     * A type mismatch or a null id leaves the request in place, so a later matching call can still
     * answer it.
     */
    if (request.type == type && id != null) {
        prev.savedStateHandle.set(
            request.resultKey,
            DropdownNewItemResult(id = id, type = type).toPersistableString()
        )
        // With the request cleared, a second call finds nothing at the request key and returns
        // false.
        prev.savedStateHandle.set("custom_dropdown_result_request", null)
        return true
    }
    return false
}

/** The form its callers use: the controller as the first argument. */
@JvmName("sendDropdownResultIfNeededTo")
fun sendDropdownResultIfNeeded(navController: NavHostController, type: DropdownType, id: Long?): Boolean =
    navController.sendDropdownResultIfNeeded(type, id)

internal fun DropdownResultRequest.toPersistableString(): String =
    Json.encodeToString(DropdownResultRequest.serializer(), this)

internal fun String.toDropdownResultRequestOrNull(): DropdownResultRequest? = runCatching {
    Json.decodeFromString(DropdownResultRequest.serializer(), this)
}.getOrNull()

internal fun DropdownNewItemResult.toPersistableString(): String =
    Json.encodeToString(DropdownNewItemResult.serializer(), this)

internal fun String.toDropdownNewItemResultOrNull(): DropdownNewItemResult? = runCatching {
    Json.decodeFromString(DropdownNewItemResult.serializer(), this)
}.getOrNull()
