/*
 * Shows the signed-in user's profile (full name, mobile number, a masked password and a link to
 * active sessions) and routes each edit button to its own screen. ProfileScreen is the stateful
 * half: it reads the name, phone and load result from ProfileViewModel, and reports a failed load
 * through handleErrorResponse once per result. It hands plain strings, a loading flag and
 * navigation lambdas to ProfileContent, which draws them and keeps no state of its own. OnResume
 * calls getAccountData again whenever the screen resumes, which refreshes the values read at the
 * top of ProfileScreen.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Devices
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.PencilSimple
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingTop
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProfileViewModel
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point. Both parameters have defaults, so callers normally pass nothing; a test
 * can pass its own NavHostController or view model instead.
 */
@Composable
fun ProfileScreen(
    mainNavController: NavHostController = LocalMainNavController.current,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    // Each field is read through property delegation, so a new value recomposes this function and
    // flows into ProfileContent and the navigation lambdas below.
    val userInformation by viewModel.userInformation
    val firstName by viewModel.firstName
    val lastName by viewModel.lastName
    val countryCode by viewModel.countryCode
    val phone by viewModel.phone

    // ScreenHelper comes from Koin, not from a parameter. Its only use here is as an argument to
    // handleErrorResponse.
    val screenHelper = koinInject<ScreenHelper>()
    // Failures are handled through the root NavHostController, while the edit and sessions
    // destinations go through mainNavController.
    val rootNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current

    // A delegated property cannot be smart-cast, so the value is copied into a local val; the
    // is-checks below can then reach state.error and state.done.
    val state = userInformation
    // Gives an ErrorResponse only for State.Error. An ErrorThrowable with an errorResponse yields
    // that response. Any other throwable, or a null errorResponse, falls back to a generic
    // ErrorResponse(StatusResponse.UnKnown), so an Error state always has something to report.
    val error = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        // For Success, Empty and Loading there is nothing to report, and errorMessageText below
        // becomes an empty string.
        null
    }
    // The message is resolved here in composition because errorMessage() is called while
    // composing; the effect below only passes the finished string on.
    val errorMessageText = error?.let { it.errorMessage() } ?: ""

    // Each finished or failed result is handled only once.
    DisposableEffect(state, errorMessageText) {
        // The effect restarts whenever the state object or the message text changes. The done flag
        // lives on the state object itself, so a restart with the same object does nothing a
        // second time.
        when (state) {
            is State.Success -> {
                // Success needs no action apart from setting done.
                if (!state.done) {
                    state.done = true
                }
            }

            is State.Empty -> {}
            is State.Loading -> {}
            is State.Error -> {
                // Only the first run for a given Error object reports the failure. Without this
                // check, a restart of the effect with the same object would show the snackbar or
                // navigate again.
                if (!state.done) {
                    // error is never null on this branch because it was built from the same Error
                    // state; the safe call only satisfies the nullable type.
                    error?.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        mySnackBar,
                        errorMessageText,
                    )
                    // done is set after reporting, so the failure is still marked handled if the
                    // effect restarts later for this object.
                    state.done = true
                }
            }
        }
        // Nothing is held by the effect, so disposal has nothing to release.
        onDispose {}
    }

    // isLoading is true only while userInformation is State.Loading. Each lambda reads firstName,
    // lastName, countryCode and phone when it runs, so the edit screens get the values from the
    // latest composition. The phone passed on is the raw value, not the display form made in
    // ProfileContent.
    ProfileContent(
        firstName = firstName,
        lastName = lastName,
        phone = phone,
        isLoading = userInformation is State.Loading,
        onBackClick = { mainNavController.navigateUp() },
        onChangeAccountInformationClick = {
            mainNavController.navigate(Routes.ChangeAccountInformation(firstName, lastName))
        },
        onChangePasswordClick = { mainNavController.navigate(Routes.ChangePassword) },
        onChangeNumberClick = { mainNavController.navigate(Routes.ChangeMobileNumber(countryCode, phone)) },
        onSessionClick = { mainNavController.navigate(Routes.Session) }
    )

    // Re-fetches account data each time OnResume fires. Values saved on an edit screen are
    // therefore read again when the user comes back here.
    OnResume {
        viewModel.getAccountData()
    }
}

/**
 * Stateless layout: every input is a parameter with a default, so the preview can call it with no
 * arguments. It reads nothing from the view model and changes nothing itself; all clicks go back
 * through the callbacks.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ProfileContent(
    firstName: String = "",
    lastName: String = "",
    phone: String = "",
    isLoading: Boolean = false,
    onBackClick: () -> Unit = {},
    onChangeAccountInformationClick: () -> Unit = {},
    onChangePasswordClick: () -> Unit = {},
    onChangeNumberClick: () -> Unit = {},
    onSessionClick: () -> Unit = {},
) {
    // One list state is shared by the LazyColumn and by MyLazyColumnScrollbar. They must use the
    // same instance for the scrollbar to follow the list's scroll position.
    val lazyListState = rememberLazyListState()

    // The outer Column fills the screen with the surface colour and applies top and bottom
    // padding. Its centred horizontal alignment places the width-limited Scaffold in the middle on
    // wide screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingTop()
            .paddingBottom(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // screenContentMaxWidth caps the Scaffold's width. The app bar background matches the
        // outer surface, while the content area uses the background colour.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.active_sessions),
                    onBackClick = { onBackClick() }
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.TopStart
            ) {
                // The list has four fixed items, with 15 dp around the edges and between items.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(15.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    // Full-name row: coloured icon circle, label, value text, an optional loading
                    // spinner and an edit button.
                    item {
                        MyBox(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                        ) {
                            // The value Text takes weight(1f), so it fills all the width left
                            // over. SpaceBetween then has almost no free space to share out, and
                            // the edit button stays at the end.
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(start = 15.dp, end = 10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(40.dp)
                                        .background(
                                            color = LocalColorScheme.current.navyBlueContainer,
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        modifier = Modifier.size(22.dp),
                                        imageVector = PhosphorIcons.Duotone.User,
                                        contentDescription = null,
                                        tint = LocalColorScheme.current.onNavyBlueContainer
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    text = stringResource(TextKey.full_name),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 14.sp
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                // The value is end-aligned and ellipsised after two lines inside
                                // the 60 dp box. With both names empty, the text is a single
                                // space.
                                Text(
                                    modifier = Modifier.weight(1f),
                                    text = firstName + " " + lastName,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.End,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                                // The spinner shows only while loading and no first name is known
                                // yet. After a name has arrived, a later reload started by
                                // OnResume keeps the old name on screen and shows no spinner.
                                if (firstName.isBlank() && isLoading) {
                                    CircularWavyProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                                        stroke = rememberStroke(2.5.dp),
                                        trackStroke = rememberStroke(2.5.dp)
                                    )
                                }
                                Spacer(modifier = Modifier.width(5.dp))
                                // Opens the account-information screen through the callback; in
                                // ProfileScreen that passes the current first and last names.
                                SquareIconButton(
                                    icon = PhosphorIcons.Duotone.PencilSimple,
                                    size = 40.dp,
                                    iconSize = 20.dp,
                                    tint = MaterialTheme.colorScheme.onSurface,
                                    onClick = { onChangeAccountInformationClick() }
                                )
                            }
                        }
                    }
                    // Mobile-number row. It has the same layout as the name row, with different
                    // colours, label, value and callback.
                    item {
                        MyBox(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(start = 15.dp, end = 10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(40.dp)
                                        .background(
                                            color = LocalColorScheme.current.rosewoodContainer,
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        modifier = Modifier.size(22.dp),
                                        imageVector = PhosphorIcons.Duotone.DeviceMobile,
                                        contentDescription = null,
                                        tint = LocalColorScheme.current.onRosewoodContainer
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    text = stringResource(TextKey.mobile_number),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 14.sp
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                // Each "+98" in the stored value is shown as "0". For example,
                                // "+989121234567" is displayed as "09121234567".
                                Text(
                                    modifier = Modifier.weight(1f),
                                    text = phone.replace("+98", "0"),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.End,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                                // This spinner uses the same firstName-and-loading test as the
                                // name row, so both rows show and hide their spinners together.
                                if (firstName.isBlank() && isLoading) {
                                    CircularWavyProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                                        stroke = rememberStroke(2.5.dp),
                                        trackStroke = rememberStroke(2.5.dp)
                                    )
                                }
                                Spacer(modifier = Modifier.width(5.dp))
                                SquareIconButton(
                                    icon = PhosphorIcons.Duotone.PencilSimple,
                                    size = 40.dp,
                                    iconSize = 20.dp,
                                    tint = MaterialTheme.colorScheme.onSurface,
                                    onClick = { onChangeNumberClick() }
                                )
                            }
                        }
                    }
                    // Password row. It has no value parameter; a localised mask string is always
                    // shown, and there is no loading indicator.
                    item {
                        MyBox(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(start = 15.dp, end = 10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(40.dp)
                                        .background(
                                            color = MaterialTheme.colorScheme.secondaryContainer,
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        modifier = Modifier.size(22.dp),
                                        imageVector = PhosphorIcons.Duotone.Lock,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.onSecondaryContainer
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    text = stringResource(TextKey.password),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 14.sp
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                // The 1 sp letter spacing spreads out the masked characters.
                                Text(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(TextKey.masked_value),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    letterSpacing = TextUnit(1f, TextUnitType.Sp),
                                    textAlign = TextAlign.End,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                                Spacer(modifier = Modifier.width(5.dp))
                                SquareIconButton(
                                    icon = PhosphorIcons.Duotone.PencilSimple,
                                    size = 40.dp,
                                    iconSize = 20.dp,
                                    tint = MaterialTheme.colorScheme.onSurface,
                                    onClick = { onChangePasswordClick() }
                                )
                            }
                        }
                    }
                    // Sessions row. Here the whole ClickBox is the touch target, instead of a
                    // separate edit button.
                    item {
                        ClickBox(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp),
                            onClick = { onSessionClick() },
                            content = {
                                Row(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 15.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(40.dp)
                                            .background(
                                                color = LocalColorScheme.current.oliveGreenContainer,
                                                shape = CircleShape
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            modifier = Modifier.size(22.dp),
                                            imageVector = PhosphorIcons.Duotone.Devices,
                                            contentDescription = null,
                                            tint = LocalColorScheme.current.onOliveGreenContainer
                                        )
                                    }
                                    Spacer(modifier = Modifier.width(10.dp))
                                    Text(
                                        text = stringResource(TextKey.active_sessions),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = 14.sp
                                    )
                                    // This weighted Spacer takes up the free width, pushing the
                                    // caret icon to the end of the row.
                                    Spacer(modifier = Modifier.weight(1f))
                                    Icon(
                                        imageVector = phosphorIconsBoldCaretEnd,
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = MaterialTheme.colorScheme.onSurface,
                                    )
                                    Spacer(modifier = Modifier.width(5.dp))
                                }
                            }
                        )
                    }
                }
                // The scrollbar is drawn inside the same Box after the list, so it sits on top of
                // the list and reads the shared lazyListState.
                MyLazyColumnScrollbar(lazyListState)
            }
        }
    }
}

/**
 * Renders ProfileContent with its defaults: blank name and phone and isLoading false. No spinner
 * appears, and the full-name value is a single space.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        ProfileContent()
    }
}
