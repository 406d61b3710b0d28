// Stand-in (see com.adamglin.PhosphorIcons): the icon groups, and the plain solid shape given to an
// icon that has no near material icon.
package com.adamglin.phosphoricons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import java.util.concurrent.ConcurrentHashMap

object RegularGroup
object BoldGroup
object DuotoneGroup
object FillGroup
object LightGroup

val PhosphorIcons.Regular: RegularGroup get() = RegularGroup
val PhosphorIcons.Bold: BoldGroup get() = BoldGroup
val PhosphorIcons.Duotone: DuotoneGroup get() = DuotoneGroup
val PhosphorIcons.Fill: FillGroup get() = FillGroup
val PhosphorIcons.Light: LightGroup get() = LightGroup

private val solidShapes = ConcurrentHashMap<String, ImageVector>()

/** A filled disc on the 24 dp grid of the material icons, tinted like any other icon. */
internal fun solidShape(name: String): ImageVector = solidShapes.getOrPut(name) {
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black)) {
        moveTo(12f, 3f)
        arcToRelative(9f, 9f, 0f, true, true, 0f, 18f)
        arcToRelative(9f, 9f, 0f, true, true, 0f, -18f)
        close()
    }.build()
}
