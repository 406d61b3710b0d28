/*
 * Supplies no-op platform hooks: the composables emit nothing and never call their callbacks,
 * camera access always reports Unavailable, and the mobile browser check is always false.
 */
package com.garvatia.aino.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.utils.HardwareBarcodeScannerInput

@Composable
fun SmsUserConsentListener(
    senderAddress: String?,
    onCodeReceived: (String) -> Unit,
) {
}

/**
 * Returns at once without suspending or prompting.
 */
suspend fun ensureCameraAccess(): CameraAccessStatus {
    return CameraAccessStatus.Unavailable
}

@Composable
fun PlatformBarcodeScanner(
    modifier: Modifier,
    onScanned: (String) -> Boolean,
) {
}

@Composable
fun PlatformHardwareBarcodeScannerInput(
    enabled: Boolean,
    onInput: (HardwareBarcodeScannerInput) -> Boolean,
) {
}

fun isWasmJsMobileBrowser(): Boolean = false
