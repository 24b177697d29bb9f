package app.scroll

internal class AnimationLambda(private val state: Y0.r_2) : suspend (Y0.B_2) -> Y0.r_2 {
    override suspend fun invoke(scope: Y0.B_2): Y0.r_2 {
        var last = state
        val start = last.b
        scope.f()
        // wait for an event at least 40 ms after the initial one
        val t = start + 40L
        // A do-while always takes at least one step, even if the first event already qualifies.
        do {
            last = scope.step()
        } while (last.b < t)
        return last
    }
}
