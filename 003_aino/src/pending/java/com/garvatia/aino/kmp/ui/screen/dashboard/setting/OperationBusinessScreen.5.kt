package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Camera
import com.adamglin.phosphoricons.regular.Image as PhosphorImage
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.businessLogo

import kotlinx.coroutines.CoroutineScope

/**
 * Body of the business content: the top bar, the business logo with its
 * choose/remove pop-up menu and the button that opens it.
 */
@Composable
private fun ColumnScope.operationBusinessContentLambda26(
    businessInformationTitle: String,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    onSubmit: (Any?, Any?) -> Unit,
    canSubmit: Boolean,
    businessNameTextField: FieldStates,
    lazyListState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    legalNameTextField: FieldStates,
    enterLegalNameString: String,
    selectedBusinessTypeId: MutableState<String?>,
    selectBusinessTypeString: String,
    businessTypeError: MutableState<String?>,
    imageByteArray: MutableState<ByteArray?>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    currentImageName: MutableState<String?>,
    isSaving: Boolean,
    imageCrop: MutableState<ImageBitmap?>,
    remoteImageUrl: MutableState<String?>,
    choosePhotoLabel: String,
    removePhotoLabel: String,
    onSurfaceColor: Color,
    errorColor: Color,
    onShowFilePicker: () -> Unit,
    onDeleteImage: () -> Unit,
    showChooseMenu: MutableState<Boolean>,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AppBar(
            title = businessInformationTitle,
            showBackButton = true,
            backClick = {
                unsavedChangesHandler.handleBackNavigation()
            }
        ) {
            // Receives only the form field states and the submit state; the logo and its menu are
            // composed outside the AppBar.
            operationBusinessContentLambda26_0_1(
                onSubmit,
                canSubmit,
                businessNameTextField,
                lazyListState,
                coroutineScope,
                enterBusinessNameString,
                businessNameMinLengthString,
                legalNameTextField,
                enterLegalNameString,
                selectedBusinessTypeId,
                selectBusinessTypeString,
                businessTypeError,
                imageByteArray,
                activityTextField,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                provinceTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                emailTextField,
                currentImageName,
                isSaving,
            )
        }

        // Declared after the AppBar in the same Box, so the logo block is drawn above the app bar
        // content, centered over the whole screen.
        Column(modifier = Modifier.fillMaxWidth().align(Alignment.Center)) {
            // In portrait only, a 40dp spacer moves the logo down from the exact center.
            if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                Spacer(Modifier.height(40.dp))
            }
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                // A locally cropped image takes precedence over the remote URL, and the bundled
                // businessLogo is shown only when neither is set.
                if (imageCrop.value != null) {
                    // imageCrop.value was checked for null on the line above in this same
                    // composition.
                    Image(
                        bitmap = imageCrop.value!!,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    )
                } else if (remoteImageUrl.value != null) {
                    // Placeholder and error both use businessLogo, so a slow or failed load looks
                    // the same as having no logo.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalPlatformContext.current)
                            .data(remoteImageUrl.value)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape),
                        placeholder = businessLogo,
                        error = businessLogo,
                    )
                } else {
                    Image(
                        painter = businessLogo,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    )
                }

                // Rebuilt only when one of the two labels changes; the colors and callbacks
                // captured here are the ones from the composition that built the list.
                val menuItems = remember(choosePhotoLabel, removePhotoLabel) {
                    // Ids 1 and 2 together with the PopUpItem values tell the two entries apart;
                    // the remove entry uses errorColor for both of its color slots.
                    mutableStateListOf(
                        PopUpMenuItem(
                            1,
                            PopUpItem.CHOOSE_PHOTO,
                            choosePhotoLabel,
                            PhosphorIcons.Regular.PhosphorImage,
                            onSurfaceColor,
                            onSurfaceColor,
                            onClick = { onShowFilePicker() }
                        ),
                        PopUpMenuItem(
                            2,
                            PopUpItem.REMOVE_PHOTO,
                            removePhotoLabel,
                            PhosphorIcons.Regular.Trash,
                            errorColor,
                            errorColor,
                            onClick = { onDeleteImage() }
                        ),
                    )
                }

                // Anchors the camera button and its pop-up menu to the bottom-start corner of the
                // 120dp logo, so the menu opens next to the button.
                Box(modifier = Modifier.align(Alignment.BottomStart)) {
                    Button(
                        // Without any image the picker opens directly, otherwise the menu is shown
                        onClick = remember(remoteImageUrl, showChooseMenu) {
                            {
                                // The lambda is remembered, but it reads imageCrop.value and
                                // remoteImageUrl.value only when clicked, so the choice between
                                // picker and menu always follows the current state.
                                if (imageCrop.value == null && remoteImageUrl.value == null) {
                                    onShowFilePicker()
                                } else {
                                    // Only opens the menu; it is closed through the dismiss
                                    // callback passed to MyPopupMenu below.
                                    showChooseMenu.value = true
                                }
                            }
                        },
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .pointerHoverIcon(PointerIcon.Hand),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary
                        ),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        // No content description is set, so screen readers get no label for this
                        // button.
                        Icon(
                            imageVector = PhosphorIcons.Regular.Camera,
                            contentDescription = null,
                        )
                    }
                    // Visibility comes entirely from showChooseMenu; dismissing sets it back to
                    // false so a later click can open the menu again.
                    MyPopupMenu(
                        menuItems,
                        showChooseMenu.value,
                        { showChooseMenu.value = false }
                    )
                }
            }
        }
    }
}
