// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.pie

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.style.koalaPlotAnimationSpec
import io.github.koalaplot.core.util.AngularValue
import io.github.koalaplot.core.util.deg
import io.github.koalaplot.core.util.toDegrees
import io.github.koalaplot.core.util.toRadians
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Where a slice starts and how far it sweeps, clockwise from the x axis (0° points right). */
data class PieSliceData(val startAngle: AngularValue, val angle: AngularValue)

/** Where a label goes; positions are relative to the pie's centre. */
sealed interface LabelPosition

/**
 * A label outside the pie: its top-left corner at [position]; the connector runs from the slice's
 * rim (or from [connectorStart] when given) to [anchorPoint], arriving at [anchorAngle].
 */
data class ExternalLabelPosition(
    val position: Offset,
    val anchorPoint: Offset,
    val anchorAngle: AngularValue,
    val connectorStart: Offset? = null,
) : LabelPosition

/** Places the measured labels of a pie [pieDiameter] pixels wide with a hole of [holeSize] of it. */
interface LabelPositionProvider {
    fun computeLabelPositions(
        pieDiameter: Float,
        holeSize: Float,
        placeables: List<Placeable>,
        pieSliceData: List<PieSliceData>,
    ): List<LabelPosition>
}

/** Receiver of a slice composable: the slice's angles and the ring it fills (fractions of the radius). */
abstract class PieSliceScope internal constructor() {
    abstract val pieSliceData: PieSliceData
    abstract val innerRadius: Float
    abstract val outerRadius: Float
    internal abstract val hovered: Boolean
    internal abstract fun setClickHandler(handler: (() -> Unit)?)
}

/** Receiver of a label connector composable, which fills the whole chart; positions are in its space. */
interface LabelConnectorScope {
    val startPosition: State<Offset>
    val endPosition: State<Offset>
    val startAngle: State<AngularValue>
    val endAngle: State<AngularValue>
}

/**
 * A slice filled with [color]. With [clickable], a click on it calls [onClick]; while the pointer
 * is over it, it grows by [hoverExpandFactor]. [gap] degrees are left empty between neighbours.
 */
@Composable
fun PieSliceScope.DefaultSlice(
    color: Color,
    modifier: Modifier = Modifier,
    hoverExpandFactor: Float = 1f,
    clickable: Boolean = false,
    gap: Float = 0f,
    onClick: () -> Unit = {},
) {
    setClickHandler(if (clickable) onClick else null)
    val start = pieSliceData.startAngle.toDegrees().value.toFloat()
    val sweep = pieSliceData.angle.toDegrees().value.toFloat()
    val inner = innerRadius
    val outer = outerRadius * if (hovered) hoverExpandFactor else 1f
    Canvas(modifier.fillMaxSize()) {
        val radius = size.minDimension / 2f
        val shownSweep = if (sweep > gap) sweep - gap else sweep
        val shownStart = start + (sweep - shownSweep) / 2f
        if (shownSweep <= 0f) return@Canvas
        if (inner <= 0f) {
            val r = radius * outer
            drawArc(color, shownStart, shownSweep, true, center - Offset(r, r), Size(2 * r, 2 * r))
        } else {
            // A ring segment: a stroke centred between the inner and outer radius.
            val width = radius * (outer - inner)
            val r = radius * (outer + inner) / 2f
            drawArc(color, shownStart, shownSweep, false, center - Offset(r, r), Size(2 * r, 2 * r), style = Stroke(width))
        }
    }
}

private class SliceScope(
    override val pieSliceData: PieSliceData,
    override val innerRadius: Float,
    private val interaction: PieInteraction,
    private val index: Int,
) : PieSliceScope() {
    override val outerRadius: Float = 1f
    override val hovered: Boolean get() = interaction.hovered.value == index
    override fun setClickHandler(handler: (() -> Unit)?) {
        if (handler == null) interaction.clicks.remove(index) else interaction.clicks[index] = handler
    }
}

private class ConnectorScope(
    override val startPosition: MutableState<Offset> = mutableStateOf(Offset.Zero),
    override val endPosition: MutableState<Offset> = mutableStateOf(Offset.Zero),
    override val startAngle: MutableState<AngularValue> = mutableStateOf(0f.deg),
    override val endAngle: MutableState<AngularValue> = mutableStateOf(0f.deg),
) : LabelConnectorScope

/** Pointer state shared by the chart and its slices, and the geometry of the last layout. */
private class PieInteraction {
    val hovered = mutableStateOf<Int?>(null)
    val clicks = mutableMapOf<Int, () -> Unit>()
    var center = Offset.Zero
    var radius = 0f
    var hole = 0f
    var slices: List<PieSliceData> = emptyList()

    fun sliceAt(position: Offset): Int? {
        val d = position - center
        val distance = hypot(d.x, d.y)
        if (radius <= 0f || distance > radius || distance < radius * hole) return null
        val angle = Math.toDegrees(atan2(d.y, d.x).toDouble())
        return slices.indexOfFirst { slice ->
            val start = slice.startAngle.toDegrees().value
            val relative = ((angle - start) % 360 + 360) % 360
            relative < slice.angle.toDegrees().value
        }.takeIf { it >= 0 }
    }
}

/** Labels just outside the rim at each slice's middle angle, the default placement. */
private object OutsideLabels : LabelPositionProvider {
    override fun computeLabelPositions(
        pieDiameter: Float,
        holeSize: Float,
        placeables: List<Placeable>,
        pieSliceData: List<PieSliceData>,
    ): List<LabelPosition> = placeables.mapIndexed { i, placeable ->
        val slice = pieSliceData[i]
        val mid = slice.startAngle.toRadians().value + slice.angle.toRadians().value / 2
        val direction = Offset(cos(mid).toFloat(), sin(mid).toFloat())
        val anchor = direction * (pieDiameter / 2f * 1.1f)
        val half = Offset(placeable.width / 2f, placeable.height / 2f)
        val centre = anchor + Offset(direction.x * half.x, direction.y * half.y)
        ExternalLabelPosition(centre - half, anchor, (Math.toDegrees(mid).toFloat() + 180f).deg)
    }
}

@Composable
private fun LabelConnectorScope.StraightConnector() {
    val color = MaterialTheme.colorScheme.outline
    Canvas(Modifier.fillMaxSize()) {
        drawLine(color, startPosition.value, endPosition.value, 1.dp.toPx())
    }
}

/**
 * A pie of [values] (clockwise from the top), each slice drawn by [slice] with its label from
 * [label] placed by [labelPositionProvider] and joined by [labelConnector]. With [holeSize] above
 * zero it is a donut (the hole is that fraction of the diameter) holding [holeContent]. The pie is
 * as large as the space leaves room for beside the labels, between [minPieDiameter] and
 * [maxPieDiameter]; it is centred when [forceCenteredPie], else pie and labels are centred together.
 */
@Composable
fun PieChart(
    values: List<Float>,
    labelPositionProvider: LabelPositionProvider = OutsideLabels,
    modifier: Modifier = Modifier,
    slice: @Composable PieSliceScope.(Int) -> Unit = {},
    label: @Composable (Int) -> Unit = {},
    labelConnector: @Composable LabelConnectorScope.(Int) -> Unit = { StraightConnector() },
    holeSize: Float = 0f,
    holeContent: @Composable BoxScope.(PaddingValues) -> Unit = {},
    minPieDiameter: Dp = 50.dp,
    maxPieDiameter: Dp = Dp.Infinity,
    forceCenteredPie: Boolean = false,
    startAnimationUseCase: StartAnimationUseCase =
        StartAnimationUseCase(StartAnimationUseCase.ExecutionType.Default, koalaPlotAnimationSpec, koalaPlotAnimationSpec),
) {
    val sweep = startAnimationUseCase.progress(0)
    val labelAlpha = startAnimationUseCase.progress(1)
    val interaction = remember { PieInteraction() }
    val connectors = remember(values.size) { List(values.size) { ConnectorScope() } }
    val total = values.sumOf { it.coerceAtLeast(0f).toDouble() }.toFloat()
    var cursor = -90f
    val sliceData = values.map { value ->
        val angle = if (total > 0f) 360f * value.coerceAtLeast(0f) / total * sweep else 0f
        PieSliceData(cursor.deg, angle.deg).also { cursor += angle }
    }
    SubcomposeLayout(
        modifier.pointerInput(interaction) {
            awaitPointerEventScope {
                var pressed: Int? = null
                while (true) {
                    val event = awaitPointerEvent()
                    val position = event.changes.firstOrNull()?.position ?: continue
                    val index = if (event.type == PointerEventType.Exit) null else interaction.sliceAt(position)
                    interaction.hovered.value = index
                    when (event.type) {
                        PointerEventType.Press -> pressed = index
                        PointerEventType.Release -> {
                            if (index != null && index == pressed) interaction.clicks[index]?.invoke()
                            pressed = null
                        }
                    }
                }
            }
        },
    ) { constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else 300.dp.roundToPx()
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else 300.dp.roundToPx()
        val loose = Constraints(maxWidth = width, maxHeight = height)
        val labels = values.indices.map { i ->
            subcompose("label$i") { Box { label(i) } }.first().measure(loose)
        }
        val minPx = minPieDiameter.toPx()
        val maxPx = if (maxPieDiameter == Dp.Infinity) Float.MAX_VALUE else maxPieDiameter.toPx()

        // Pie and labels together, relative to the pie's centre, for a pie `diameter` wide.
        fun bounds(diameter: Float, positions: List<LabelPosition>): Rect {
            var rect = Rect(-diameter / 2f, -diameter / 2f, diameter / 2f, diameter / 2f)
            positions.forEachIndexed { i, position ->
                if (position is ExternalLabelPosition) {
                    val p = position.position
                    rect = Rect(
                        minOf(rect.left, p.x), minOf(rect.top, p.y),
                        maxOf(rect.right, p.x + labels[i].width), maxOf(rect.bottom, p.y + labels[i].height),
                    )
                }
            }
            return rect
        }

        // Labels sit beside the rim, so they take about the same room at any size: shrink the pie
        // by what they overhang, then clamp.
        var diameter = minOf(width, height).toFloat().coerceIn(minOf(minPx, maxPx), maxPx)
        repeat(2) {
            val box = bounds(diameter, labelPositionProvider.computeLabelPositions(diameter, holeSize, labels, sliceData))
            val overhangX = box.width - diameter
            val overhangY = box.height - diameter
            diameter = minOf(width - overhangX, height - overhangY).coerceIn(minOf(minPx, maxPx), maxPx)
        }
        val positions = labelPositionProvider.computeLabelPositions(diameter, holeSize, labels, sliceData)
        val box = bounds(diameter, positions)
        val center = if (forceCenteredPie) {
            Offset(width / 2f, height / 2f)
        } else {
            Offset(width / 2f - box.center.x, height / 2f - box.center.y)
        }
        interaction.center = center
        interaction.radius = diameter / 2f
        interaction.hole = holeSize
        interaction.slices = sliceData

        val side = diameter.roundToInt()
        val slices = values.indices.flatMap { i ->
            subcompose("slice$i") { SliceScope(sliceData[i], holeSize, interaction, i).slice(i) }
                .map { it.measure(Constraints.fixed(side, side)) }
        }
        val holeSide = if (holeSize > 0f) (diameter * holeSize).roundToInt() else side
        // Inside the hole's circle, content keeps to the largest square it holds.
        val inset = ((holeSide - holeSide / sqrt(2f)) / 2f).toDp()
        val hole = subcompose("hole") {
            Box(Modifier.fillMaxSize()) { holeContent(PaddingValues(inset)) }
        }.map { it.measure(Constraints.fixed(holeSide, holeSide)) }
        connectors.forEachIndexed { i, scope ->
            val data = sliceData[i]
            val mid = data.startAngle.toRadians().value + data.angle.toRadians().value / 2
            val position = positions.getOrNull(i) as? ExternalLabelPosition
            scope.startPosition.value = position?.connectorStart?.let { center + it }
                ?: (center + Offset(cos(mid).toFloat(), sin(mid).toFloat()) * (diameter / 2f))
            scope.startAngle.value = Math.toDegrees(mid).toFloat().deg
            scope.endPosition.value = center + (position?.anchorPoint ?: Offset.Zero)
            scope.endAngle.value = position?.anchorAngle ?: 0f.deg
        }
        val lines = values.indices.flatMap { i ->
            subcompose("connector$i") { connectors[i].labelConnector(i) }.map { it.measure(Constraints.fixed(width, height)) }
        }
        layout(width, height) {
            val corner = (center - Offset(diameter / 2f, diameter / 2f))
            slices.forEach { it.place(corner.x.roundToInt(), corner.y.roundToInt()) }
            hole.forEach { it.place((center.x - holeSide / 2f).roundToInt(), (center.y - holeSide / 2f).roundToInt()) }
            lines.forEach { it.placeWithLayer(0, 0) { alpha = labelAlpha } }
            labels.forEachIndexed { i, placeable ->
                val position = positions.getOrNull(i) as? ExternalLabelPosition ?: return@forEachIndexed
                placeable.placeWithLayer(
                    (center.x + position.position.x).roundToInt(),
                    (center.y + position.position.y).roundToInt(),
                ) { alpha = labelAlpha }
            }
        }
    }
}
