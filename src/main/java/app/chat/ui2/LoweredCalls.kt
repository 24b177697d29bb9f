package app.chat.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

// The decompiled lambdas of this package hold a Composer and call composables in the form the
// compiler plugin lowers them to. material3's Text and Icon carry a value-class suffix in their JVM
// names that Java cannot write, and Kotlin cannot call any composable in lowered form: these are
// the ways in.

/** material3 Text with every other argument at its default; Java calls it as (text, Composer, int). */
@Composable
fun LabelText(text: String) = Text(text)

/** material3 Icon for a vector, default modifier and tint; Java calls it as (icon, desc, Composer, int). */
@Composable
fun VectorIcon(icon: ImageVector, contentDescription: String?) = Icon(icon, contentDescription)

/** Runs composable content from code that holds the Composer itself. */
@Suppress("UNCHECKED_CAST")
internal fun Composer.emit(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}

/** A composable lambda of the decompiled singletons, as the content type a slot takes. */
@Suppress("UNCHECKED_CAST")
internal fun ComposableLambda.asContent(): @Composable () -> Unit = lowered()

/** A composable lambda of the decompiled singletons, as the content of a button's row. */
@Suppress("UNCHECKED_CAST")
internal fun ComposableLambda.asRowContent(): @Composable RowScope.() -> Unit = lowered()

/** A Java lambda in the lowered form (Composer, Int), as composable content. */
@Suppress("UNCHECKED_CAST")
internal fun ((Composer, Int) -> Unit).asComposable(): @Composable () -> Unit = lowered()

// A plain cast: Kotlin's `as` to a function type checks the arity, and a ComposableLambda, which
// is every arity at once, reports 2.
@Suppress("UNCHECKED_CAST")
private fun <T> Any.lowered(): T = this as T

/**
 * ImageVector.Builder of a 24 dp icon on a 24 × 24 viewport, for the icons the Java lambdas build
 * themselves: its constructor and addPath take value classes that Java cannot pass.
 */
class IconBuilder(name: String) {
    private val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)

    fun addPath(nodes: List<PathNode>, fill: Brush) {
        builder.addPath(nodes, fill = fill)
    }

    fun build(): ImageVector = builder.build()
}

/** The black fill of the material icons. */
@JvmField
val BlackFill: Brush = SolidColor(Color.Black)
