package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.toBooleanPref
import com.garvatia.aino.utils.toPrefString
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.mimeType
import io.github.vinceglb.filekit.name

/**
 * Must be assigned before any print section is remembered, or reading it throws. Its size sets how
 * many signature rows every section gets.
 */
private lateinit var signatureLabelResources: List<TextKey>

@Composable
private fun rememberPrintSectionState(config: PrintSectionConfig): PrintSectionState {
    val titleFieldState = rememberTextField()
    val subtitleFieldState = rememberTextField()
    val showSignature = rememberSaveable(config.signatureToggleKey.name) { mutableStateOf(false) }
    // Each config list must hold at least as many entries as signatureLabelResources, or indexing
    // throws. The count must also stay the same across recompositions, because the remembered
    // state inside each row is tied to its position.
    val signatureFields = signatureLabelResources.mapIndexed { index, labelRes ->
        rememberSignatureFieldState(
            labelRes = labelRes,
            textKey = config.signatureKeys[index],
            signatureKey = config.signatureImageKeys[index],
            stampKey = config.stampImageKeys[index],
        )
    }
    return PrintSectionState(
        config = config,
        titleField = titleFieldState,
        subtitleField = subtitleFieldState,
        showSignature = showSignature,
        signatureFields = signatureFields,
    )
}

@Composable
private fun rememberSignatureFieldState(
    labelRes: TextKey,
    textKey: PreferenceKey,
    signatureKey: PreferenceKey,
    stampKey: PreferenceKey,
): SignatureFieldState {
    return SignatureFieldState(
        labelRes = labelRes,
        textKey = textKey,
        textField = rememberTextField(),
        signatureImage = rememberPreferenceImageState(signatureKey),
        stampImage = rememberPreferenceImageState(stampKey),
    )
}

/**
 * The stored value survives recreation through rememberSaveable, but a picked image that has not
 * been saved (bytes and format) is held with plain remember and is lost then.
 */
@Composable
private fun rememberPreferenceImageState(key: PreferenceKey): PreferenceImageState =
    PreferenceImageState(
        key = key,
        value = rememberSaveable(key.name) { mutableStateOf("") },
        pendingBytes = remember { mutableStateOf<ByteArray?>(null) },
        pendingFormat = remember { mutableStateOf<ImageFormat?>(null) },
    )

// Prefers the MIME subtype and falls back to the file extension, defaulting to PNG.
internal fun guessImageFormat(file: PlatformFile): ImageFormat {
    // Drops any "+suffix" from the MIME subtype and lowercases it, so "svg+xml" becomes "svg" and
    // falls through to the extension check.
    val mime = file.mimeType()?.subtype?.substringBefore('+')?.lowercase()
    if (mime == "jpeg" || mime == "jpg") return ImageFormat.JPEG
    if (mime == "png") return ImageFormat.PNG
    // A name without a dot yields "". Any extension that is not a JPEG or PNG, such as
    // "photo.webp", is treated as PNG.
    return when (file.name.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> ImageFormat.JPEG
        "png" -> ImageFormat.PNG
        else -> ImageFormat.PNG
    }
}

private fun toPreferenceImageFormat(format: ImageFormat?): PreferenceImageFormat {
    // A null format maps to PNG as well, matching the default in guessImageFormat.
    return when (format) {
        ImageFormat.JPEG -> PreferenceImageFormat.JPEG
        else -> PreferenceImageFormat.PNG
    }
}

private fun populateFrom(
    sectionState: PrintSectionState,
    preferences: Map<PreferenceKey, String>,
) {
    updateText(sectionState.titleField, preferences[sectionState.config.titleKey].orEmpty())
    updateText(sectionState.subtitleField, preferences[sectionState.config.subtitleKey].orEmpty())
    sectionState.showSignature.value = toBooleanPref(preferences[sectionState.config.signatureToggleKey])
    sectionState.signatureFields.forEach { fieldState ->
        updateText(fieldState.textField, preferences[fieldState.textKey].orEmpty())
        // Loading from preferences discards any picked but unsaved images, so stale picks are
        // neither uploaded nor counted as changes.
        fieldState.signatureImage.value.value = preferences[fieldState.signatureImage.key].orEmpty()
        fieldState.signatureImage.pendingBytes.value = null
        fieldState.signatureImage.pendingFormat.value = null
        fieldState.stampImage.value.value = preferences[fieldState.stampImage.key].orEmpty()
        fieldState.stampImage.pendingBytes.value = null
        fieldState.stampImage.pendingFormat.value = null
    }
}

private fun buildCurrentPreferenceMap(sectionStates: List<PrintSectionState>): Map<PreferenceKey, String> {
    // Keeps insertion order. If two sections share a key, the later section's value wins.
    val current = linkedMapOf<PreferenceKey, String>()
    sectionStates.forEach { sectionState ->
        collectValues(sectionState).forEach { (key, value) ->
            current[key] = value
        }
    }
    return current
}

private fun hasFormChanges(
    sectionStates: List<PrintSectionState>,
    baseline: Map<PreferenceKey, String>,
): Boolean {
    // Text is trimmed the same way the payload trims it, so whitespace-only edits are not changes.
    // A key missing from the baseline compares as "".
    return sectionStates.any { sectionState ->
        baseline[sectionState.config.titleKey].orEmpty() != sectionState.titleField.textField.value.text.trim() ||
                baseline[sectionState.config.subtitleKey].orEmpty() != sectionState.subtitleField.textField.value.text.trim() ||
                baseline[sectionState.config.signatureToggleKey].orEmpty() != sectionState.showSignature.value.toPrefString() ||
                sectionState.signatureFields.any { signatureField ->
                    baseline[signatureField.textKey].orEmpty() != signatureField.textField.textField.value.text.trim() ||
                            baseline[signatureField.signatureImage.key].orEmpty() != signatureField.signatureImage.value.value ||
                            baseline[signatureField.stampImage.key].orEmpty() != signatureField.stampImage.value.value ||
                            signatureField.signatureImage.pendingBytes.value != null ||
                            signatureField.stampImage.pendingBytes.value != null
                }
    }
}

private fun buildPreferencePayload(
    sectionStates: List<PrintSectionState>,
): Pair<EditPreferenceRequest, Map<PreferenceKey, PreferenceImageUpload>> {
    val items = mutableListOf<PreferenceItemRequest>()
    // Holds an entry only for images with pending bytes, keyed by that image's preference key.
    val imageUploads = linkedMapOf<PreferenceKey, PreferenceImageUpload>()
    sectionStates.forEach { sectionState ->
        items.add(
            PreferenceItemRequest(
                key = sectionState.config.titleKey,
                value = sectionState.titleField.textField.value.text.trim(),
            )
        )
        items.add(
            PreferenceItemRequest(
                key = sectionState.config.subtitleKey,
                value = sectionState.subtitleField.textField.value.text.trim(),
            )
        )
        items.add(
            PreferenceItemRequest(
                key = sectionState.config.signatureToggleKey,
                value = sectionState.showSignature.value.toPrefString(),
            )
        )
        sectionState.signatureFields.forEach { fieldState ->
            items.add(
                PreferenceItemRequest(
                    key = fieldState.textKey,
                    value = fieldState.textField.textField.value.text.trim(),
                )
            )
            // The current stored value is sent even when a replacement is pending; the new bytes
            // travel separately in imageUploads.
            items.add(
                PreferenceItemRequest(
                    key = fieldState.signatureImage.key,
                    value = fieldState.signatureImage.value.value,
                )
            )
            items.add(
                PreferenceItemRequest(
                    key = fieldState.stampImage.key,
                    value = fieldState.stampImage.value.value,
                )
            )
            fieldState.signatureImage.pendingBytes.value?.let { bytes ->
                imageUploads[fieldState.signatureImage.key] = PreferenceImageUpload(
                    bytes = bytes,
                    format = toPreferenceImageFormat(fieldState.signatureImage.pendingFormat.value),
                )
            }
            fieldState.stampImage.pendingBytes.value?.let { bytes ->
                imageUploads[fieldState.stampImage.key] = PreferenceImageUpload(
                    bytes = bytes,
                    format = toPreferenceImageFormat(fieldState.stampImage.pendingFormat.value),
                )
            }
        }
    }
    return EditPreferenceRequest(items) to imageUploads
}
