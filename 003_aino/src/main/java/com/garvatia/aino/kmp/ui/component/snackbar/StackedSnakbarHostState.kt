/*
 * Keeps the state of a stack of visible snackbars plus a waiting queue, and StackedSnackbarHost
 * hands that state to StackedSnackbar for rendering. Each show method builds data with a fresh id
 * and passes it to showSnackbar, which either appends it to the visible list, dropping the oldest
 * entries beyond maxStack, or queues it. Dismissal takes two steps: dismissById records a
 * direction in dismissingSnackbars and cancels the timer, and only when the renderer reports its
 * exit animation finished does removeSnackbar drop the entry and promote the next queued one.
 * Timed snackbars get a coroutine in the supplied scope that requests dismissal after the delay.
 */
package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import com.garvatia.aino.kmp.ui.component.snackbar.internal.StackedSnackbarData
import com.garvatia.aino.kmp.ui.component.snackbar.internal.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.component.snackbar.internal.StackedSnackbar

@Stable
class StackedSnakbarHostState(
    private val coroutinesScope: CoroutineScope,
    val animation: StackedSnackbarAnimation,
    maxStack: Int = Int.MAX_VALUE,
) {

    /**
     * Coerced so the trim step always leaves room for at least one snackbar; a requested 0 becomes
     * 1.
     */
    val maxStack = maxStack.coerceAtLeast(1)

    /**
     * Surface ids in registration order; the last one still present counts as the top surface.
     */
    private val registeredSurfaces = mutableStateListOf<Long>()
    private val _snackbarData = mutableStateListOf<StackedSnackbarData>()
    private val _autoDismissJobs = mutableMapOf<Long, Job>()
    private val _pendingSnackbars = ArrayDeque<StackedSnackbarData>()
    /**
     * Id of the queued snackbar now on screen; while it is set, every new snackbar waits in
     * _pendingSnackbars.
     */
    private var queuedSnackbarId: Long? = null
    private var nextSnackbarId = 0L
    private var nextSurfaceId = 0L

    /**
     * Ids currently animating out, with their direction; an entry stays until removeSnackbar
     * clears it.
     */
    internal val dismissingSnackbars = mutableStateMapOf<Long, SnackbarDismissDirection>()

    internal val currentSnackbarData: List<StackedSnackbarData>
        get() = _snackbarData

    fun showInfoSnackbar(
        title: String = "",
        description: String? = null,
        actionTitle: String? = null,
        action: (() -> Unit)? = null,
        duration: StackedSnackbarDuration = StackedSnackbarDuration.Indefinite,
        // The name some callers give the title.
        message: String? = null,
    ) {
        // A non-null message replaces title.
        showSnackbar(
            StackedSnackbarData.Normal(
                id = nextSnackbarId(),
                type = Type.Info,
                title = message ?: title,
                description = description,
                actionTitle = actionTitle,
                action = action,
                duration = duration,
            ),
        )
    }

    fun showSuccessSnackbar(
        title: String = "",
        description: String? = null,
        actionTitle: String? = null,
        action: (() -> Unit)? = null,
        duration: StackedSnackbarDuration = StackedSnackbarDuration.Indefinite,
        // The name some callers give the title.
        message: String? = null,
    ) {
        showSnackbar(
            StackedSnackbarData.Normal(
                id = nextSnackbarId(),
                type = Type.Success,
                title = message ?: title,
                description = description,
                actionTitle = actionTitle,
                action = action,
                duration = duration,
            ),
        )
    }

    fun showWarningSnackbar(
        title: String = "",
        description: String? = null,
        actionTitle: String? = null,
        action: (() -> Unit)? = null,
        duration: StackedSnackbarDuration = StackedSnackbarDuration.Indefinite,
        // The name some callers give the title.
        message: String? = null,
    ) {
        showSnackbar(
            StackedSnackbarData.Normal(
                id = nextSnackbarId(),
                type = Type.Warning,
                title = message ?: title,
                description = description,
                actionTitle = actionTitle,
                action = action,
                duration = duration,
            ),
        )
    }

    fun showErrorSnackbar(
        title: String = "",
        description: String? = null,
        actionTitle: String? = null,
        action: (() -> Unit)? = null,
        duration: StackedSnackbarDuration = StackedSnackbarDuration.Indefinite,
        queued: Boolean = false,
        // The name some callers give the title.
        message: String? = null,
    ) {
        // Only the error variant lets callers queue, so it is shown alone once the stack empties.
        showSnackbar(
            StackedSnackbarData.Normal(
                id = nextSnackbarId(),
                type = Type.Error,
                title = message ?: title,
                description = description,
                actionTitle = actionTitle,
                action = action,
                duration = duration,
            ),
            queued = queued,
        )
    }

    fun showCustomSnackbar(
        content: @Composable (dismiss: () -> Unit) -> Unit,
        duration: StackedSnackbarDuration = StackedSnackbarDuration.Indefinite,
    ) {
        showSnackbar(
            StackedSnackbarData.Custom(
                id = nextSnackbarId(),
                duration = duration,
                content = content,
            ),
        )
    }

    private fun showSnackbar(
        data: StackedSnackbarData,
        queued: Boolean = false,
    ) {
        // Once anything is queued or pending, later snackbars line up behind it even when not
        // queued, so none is shown beside or ahead of a queued one.
        if (queued || queuedSnackbarId != null || _pendingSnackbars.isNotEmpty()) {
            _pendingSnackbars.addLast(data)
            // Shows the head of the queue at once only if nothing is visible.
            showNextQueuedSnackbar()
            return
        }

        // Trimming before adding keeps the size at or below maxStack; oldest entries go without
        // any exit animation.
        trimOverflowForIncomingSnackbar()
        _snackbarData.add(data)
        scheduleAutoDismiss(data)
    }

    private fun showNextQueuedSnackbar() {
        // A queued snackbar appears only on an empty stack and then stays alone, because
        // queuedSnackbarId routes new arrivals to the queue.
        if (_snackbarData.isEmpty() && _pendingSnackbars.isNotEmpty()) {
            val data = _pendingSnackbars.removeFirst()
            queuedSnackbarId = data.id
            _snackbarData.add(data)
            scheduleAutoDismiss(data)
        }
    }

    internal fun dismiss(
        snackbar: StackedSnackbarData,
        direction: SnackbarDismissDirection = SnackbarDismissDirection.Down,
    ) {
        dismissById(id = snackbar.id, direction = direction)
    }

    internal fun onDismissAnimationFinished(snackbar: StackedSnackbarData) {
        removeSnackbar(snackbar.id)
    }

    internal fun dismissById(
        id: Long,
        direction: SnackbarDismissDirection,
    ) {
        val isVisible = _snackbarData.any { it.id == id }
        // Unknown ids and ids already dismissing are ignored, so a timer firing after a swipe
        // keeps the first direction.
        if (!isVisible || dismissingSnackbars.containsKey(id)) return

        _autoDismissJobs.remove(id)?.cancel()
        dismissingSnackbars[id] = direction
    }

    private fun trimOverflowForIncomingSnackbar() {
        // With maxStack 3 and 3 visible, this gives 3 - 3 + 1 = 1 removal; with 1 visible it gives
        // -1, clamped to 0.
        val overflowCount = (_snackbarData.size - maxStack + 1).coerceAtLeast(0)
        repeat(overflowCount) {
            _snackbarData.firstOrNull()?.let { removeSnackbar(it.id) }
        }
    }

    private fun scheduleAutoDismiss(snackbar: StackedSnackbarData) {
        // Indefinite snackbars stay until dismissed by the user or by overflow.
        if (snackbar.showDuration == StackedSnackbarDuration.Indefinite) return

        // Cancels any earlier timer for the same id, so only one can fire.
        _autoDismissJobs[snackbar.id]?.cancel()
        _autoDismissJobs[snackbar.id] = coroutinesScope.launch {
            delay(snackbar.showDuration.toMillis())
            // The timer only starts the exit animation; removal waits for
            // onDismissAnimationFinished.
            dismissById(id = snackbar.id, direction = SnackbarDismissDirection.Down)
        }
    }

    private fun removeSnackbar(id: Long) {
        // Cancelling first stops a pending timer from acting on an id that is gone.
        _autoDismissJobs.remove(id)?.cancel()
        dismissingSnackbars.remove(id)

        val index = _snackbarData.indexOfFirst { it.id == id }
        if (index != -1) {
            _snackbarData.removeAt(index)
            // Clearing this lets new snackbars go straight to the stack again once the queue is
            // also empty.
            if (queuedSnackbarId == id) {
                queuedSnackbarId = null
            }
            // Promotes the next pending snackbar if this removal emptied the stack.
            showNextQueuedSnackbar()
        }
    }

    private fun nextSnackbarId(): Long {
        // Increments before returning, so ids start at 1 and each call gives a new one.
        nextSnackbarId += 1
        return nextSnackbarId
    }

    internal fun registerSurface(): Long {
        nextSurfaceId += 1
        val surfaceId = nextSurfaceId
        registeredSurfaces += surfaceId
        return surfaceId
    }

    internal fun unregisterSurface(surfaceId: Long) {
        registeredSurfaces.remove(surfaceId)
    }

    /**
     * False when no surface is registered.
     */
    internal fun isTopSurface(surfaceId: Long): Boolean =
        registeredSurfaces.lastOrNull() == surfaceId
}

@Composable
fun StackedSnackbarHost(
    hostState: StackedSnakbarHostState,
    modifier: Modifier = Modifier
) {
    val currentSnackbarData = hostState.currentSnackbarData
    // Renders nothing while the stack is empty.
    if (currentSnackbarData.isEmpty()) return

    StackedSnackbar(
        snackbarData = currentSnackbarData,
        maxStack = hostState.maxStack,
        animation = hostState.animation,
        dismissingSnackbars = hostState.dismissingSnackbars,
        onSnackbarDismissRequested = hostState::dismiss,
        onSnackbarDismissed = hostState::onDismissAnimationFinished,
        modifier = modifier,
    )
}

// How long a snackbar stays visible before it is dismissed automatically.
internal fun StackedSnackbarDuration.toMillis(): Long = when (this) {
    StackedSnackbarDuration.Short -> 2400L
    StackedSnackbarDuration.Long -> 3600L
    // Never used as a delay, because scheduleAutoDismiss returns early for Indefinite.
    StackedSnackbarDuration.Indefinite -> Long.MAX_VALUE
}
