package com.garvatia.aino

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import coil3.SingletonImageLoader
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.App
import com.garvatia.aino.utils.LanguageStore
import java.util.Locale
import javax.swing.SwingUtilities
import kotlin.test.fail
import kotlinx.coroutines.Dispatchers

/**
 * The program's window as Main fills it (App, with the harness's user and business open), drawn
 * off screen at 1600x1000 on the Swing thread, where its view models run: job tests find its
 * texts and click them as a user does.
 */
class ProgramWindow : AutoCloseable {
    private val scene: ImageComposeScene
    /** App sets the JVM's default locale to its language; the tests after this one (and the in-process stand-in) keep theirs. */
    private val locale = Locale.getDefault()

    init {
        Program.business
        // App sets Coil's image loader before any screen draws, as in the program; a screen an earlier test drew off screen made the default one.
        SingletonImageLoader.reset()
        scene = onSwing { ImageComposeScene(1600, 1000, Density(1f), Dispatchers.Main) { App() } }
    }

    private fun nodes(): List<SemanticsNode> = onSwing {
        scene.render(System.nanoTime())
        scene.semanticsOwners.flatMap { owner -> generateSequence(listOf(owner.unmergedRootSemanticsNode)) { it.flatMap(SemanticsNode::children).ifEmpty { null } }.flatten() }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Waits (drawing frames) until check holds for the texts on screen; returns them. */
    fun until(what: String, check: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val texts = nodes().flatMap { it.texts() }
            if (check(texts)) return texts
            if (System.currentTimeMillis() > end) fail("$what not shown; on screen: $texts")
            Thread.sleep(50)
        }
    }

    fun waitFor(text: String) = until(text) { text in it }

    /** A text as the window shows it, in its language. */
    fun text(key: TextKey) = Strings.text(key, Program.get<LanguageStore>().current)

    /** Where the last node showing text stands (the rightmost, when the rail and a header both show it). */
    fun boundsOf(text: String): Rect {
        waitFor(text)
        return nodes().filter { text in it.texts() }.maxBy { it.boundsInRoot.left }.boundsInRoot
    }

    /** Clicks text's node, or the clickable node that holds it. */
    fun click(text: String) {
        waitFor(text)
        onSwing {
            val node = nodes().last { text in it.texts() }
            val clickable = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } ?: fail("$text is not clickable")
            clickable.config[SemanticsActions.OnClick].action?.invoke()
        }
    }

    /** Clicks the clickable node nearest after text's node in its row, toward the row's end (leftward in a right-to-left language): the first icon button after a top bar's title. */
    fun clickAfter(text: String) {
        val row = boundsOf(text)
        val rtl = Program.get<LanguageStore>().current != Language.EN
        onSwing {
            nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInRoot.center.y in row.top..row.bottom }
                .filter { if (rtl) it.boundsInRoot.right <= row.left else it.boundsInRoot.left >= row.right }
                .minBy { if (rtl) row.left - it.boundsInRoot.right else it.boundsInRoot.left - row.right }.config[SemanticsActions.OnClick].action?.invoke()
        }
    }

    /** Puts text in the field that label names (its text replaced), as a user's keys do. */
    fun type(label: String, text: String) {
        waitFor(label)
        onSwing {
            val node = nodes().last { label in it.texts() }
            val field = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.SetText in it.config } ?: fail("$label is not a field")
            field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        }
    }

    /** Scrolls the screen's list down until text shows (a lazy list composes only what it shows; it scrolls over the frames drawn while waiting). */
    fun scrollTo(text: String) {
        until(text) { texts ->
            if (text !in texts) onSwing { nodes().filter { SemanticsActions.ScrollBy in it.config }.maxBy { it.boundsInRoot.height }.config[SemanticsActions.ScrollBy].action?.invoke(0f, 300f) }
            text in texts
        }
    }

    /** A press and release at a point, for buttons that show an icon only. */
    fun clickAt(point: Offset) = onSwing {
        scene.sendPointerEvent(PointerEventType.Move, point)
        scene.sendPointerEvent(PointerEventType.Press, point, buttons = PointerButtons(isPrimaryPressed = true), button = PointerButton.Primary)
        scene.sendPointerEvent(PointerEventType.Release, point, buttons = PointerButtons(), button = PointerButton.Primary)
    }

    override fun close() = onSwing { scene.close(); Locale.setDefault(locale) }
}

/** Runs block on the Swing thread, where the program's view models and its scenes' effects run, and waits for its result. */
fun <T> onSwing(block: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}
