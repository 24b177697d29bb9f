package app.ui.modifier

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The spacing of the stacked input fields of the settings forms. */
fun Modifier.textFieldStyle(): Modifier = this.padding(vertical = 4.dp)
