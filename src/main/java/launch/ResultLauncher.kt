package launch

/**
 * Starts one prepared request (a picker of the conversation screen) when its button is pressed.
 */
fun interface ResultLauncher {
    fun launch()
}
