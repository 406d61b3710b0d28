package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.businessLogo
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.vectorResource

/**
 * Each settings tab is a singleton that carries only the text key for its title.
 */
private sealed interface SettingTab {
    val titleKey: TextKey

    data object FinancialYear : SettingTab {
        override val titleKey = TextKey.financial_year
    }

    data object Dimension : SettingTab {
        override val titleKey = TextKey.dimension
    }

    data object BusinessLogo : SettingTab {
        override val titleKey = TextKey.business_logo
    }

    data object BusinessInfo : SettingTab {
        override val titleKey = TextKey.business_information
    }

    data object Document : SettingTab {
        override val titleKey = TextKey.document
    }

    data object Currency : SettingTab {
        override val titleKey = TextKey.currency
    }

    data object Number : SettingTab {
        override val titleKey = TextKey.numbers
    }
}

@Composable
private fun StockTab(stockFeatureEnabled: Boolean, stockActivationCost: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The switch has no change handler, so it only mirrors stockFeatureEnabled and cannot be
        // toggled here.
        Card {
            ListItem(
                headlineContent = {
                    Text(text = "Track inventory and stock levels")
                },
                supportingContent = {
                    val subText = "\uE080${stockActivationCost}"
                    Text(text = subText)
                },
                leadingContent = {
                    Icon(
                        imageVector = vectorResource(Res.drawable.ic_warehouse),
                        contentDescription = null
                    )
                },
                trailingContent = {
                    Switch(
                        checked = stockFeatureEnabled,
                        onCheckedChange = null,
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    )
                }
            )
        }
    }
}

@Composable
private fun BusinessLogoTab(
    logoBytes: MutableState<ByteArray?>,
    logoUrl: String?,
    onLogoChange: (ByteArray?, PreferenceImageFormat) -> Unit,
    onClearLogo: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    businessId: Long,
    financialYearId: Long
) {
    val context = LocalPlatformContext.current
    val coroutineScope = rememberCoroutineScope()
    val showCropDialog = rememberSaveable { mutableStateOf(false) }
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val choosePhotoLabel = stringResource(TextKey.select_photo)
    val removePhotoLabel = stringResource(TextKey.delete_photo)
    // This is PNG until a pick replaces it with that file's own format.
    val pendingImageFormat = remember { mutableStateOf(ImageFormat.PNG) }
    // These options are rebuilt on every composition so they always read the current
    // pendingImageFormat. maxWidth caps the cropped width at 1024.
    val cropDialogOptions = CropCompressionOptions(
        pendingImageFormat.value,
        300000,
        85,
        maxWidth = 1024
    )
    // The pending bitmap is cleared before the cropped bytes are handed on, so the dialog has no
    // image left to reopen with.
    CropDialog(
        showCropDialog = showCropDialog,
        imageBitmap = imageBitmap.value,
        options = cropDialogOptions,
        onCropResult = { result: CropImageResult ->
            imageBitmap.value = null
            onLogoChange(result.bytes, result.format)
        }
    )

    // Headers sent with the remote logo request
    val headers = NetworkHeaders.Builder()
        .set("BusinessId", businessId.toString())
        .set("FinancialId", financialYearId.toString())
        .build()

    // Bytes from the picker take precedence over the stored URL, so a newly cropped logo shows
    // before it is uploaded. The business and financial-year headers go only on the URL request.
    // With neither source the model is null.
    val imageModel = remember(logoBytes.value, logoUrl) {
        when {
            logoBytes.value != null -> ImageRequest.Builder(context)
                .data(logoBytes.value)
                .crossfade(true)
                .build()

            logoUrl != null -> {
                ImageRequest.Builder(context)
                    .data(logoUrl)
                    .crossfade(true)
                    .httpHeaders(headers)
                    .build()
            }

            else -> null
        }
    }

    val onChooseLogo = remember {
        {
            coroutineScope.launch {
                // collectLatest cancels handling of an earlier emission when a newer one arrives.
                // Each click launches its own collection.
                FilePickerRepositoryImpl().pickImageByte().collectLatest { result ->
                    when (result) {
                        is ImagePickerState.Error -> snackBarHostState.showSnackbar(
                            coroutineScope = coroutineScope,
                            getString = { imageSelectionErrorMessage },
                            isError = true
                        )

                        is ImagePickerState.Success -> {
                            // The format is set before the bitmap and the dialog flag so that
                            // cropDialogOptions, rebuilt on the next composition, crops in the
                            // picked file's format.
                            pendingImageFormat.value = result.fileKitImageFormat
                            imageBitmap.value = result.image
                            showCropDialog.value = true
                        }
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is drawn in a fixed 200.dp square clipped to the extra-large shape, whatever
        // size the image is.
        Box(
            modifier = Modifier
                .size(200.dp)
                .clip(MaterialTheme.shapes.extraLarge)
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center
        ) {
            // Placeholder and error are the same default logo, so loading, a failed request and a
            // null model all look alike.
            AsyncImage(
                model = imageModel,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                placeholder = businessLogo,
                error = businessLogo
            )
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = { onChooseLogo() },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Text(text = choosePhotoLabel)
            }

            // The dialog is closed and the pending bitmap dropped before clearing, so an
            // unfinished crop cannot put a logo back. The button is enabled, and shows the hand
            // cursor, only while a local or remote logo exists.
            OutlinedButton(
                onClick = {
                    showCropDialog.value = false
                    imageBitmap.value = null
                    onClearLogo()
                },
                modifier = if (logoBytes.value != null || logoUrl != null)
                    Modifier.pointerHoverIcon(PointerIcon.Hand)
                else Modifier,
                enabled = logoBytes.value != null || logoUrl != null
            ) {
                Text(text = removePhotoLabel)
            }
        }
    }
}

@Composable
private fun BusinessInfoTab(
    address: String,
    onAddressChange: (String) -> Unit,
    businessNumber: String,
    onBusinessNumberChange: (String) -> Unit,
    onSave: () -> Unit
) {
    // Scrolling is applied before padding, so the 20.dp inset scrolls with the fields.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only manual edits reach the caller. Realtime changes are ignored on both fields.
        SettingTextField(
            value = businessNumber,
            onManualChange = onBusinessNumberChange,
            onRealtimeChange = {},
            placeholder = stringResource(TextKey.business_number),
            leadingIcon = {
                Icon(
                    imageVector = vectorResource(Res.drawable.ic_registration_number),
                    contentDescription = null
                )
            }
        )

        SettingTextField(
            value = address,
            onManualChange = onAddressChange,
            onRealtimeChange = {},
            placeholder = stringResource(TextKey.address),
            leadingIcon = {
                Icon(
                    imageVector = vectorResource(Res.drawable.ic_address),
                    contentDescription = null
                )
            }
        )

        // Nothing is saved when a field changes; the values are only passed on when this button
        // calls onSave.
        SettingSaveButton(
            modifier = Modifier
                .fillMaxWidth()
                .pointerHoverIcon(PointerIcon.Hand),
            onClick = onSave
        )
    }
}
