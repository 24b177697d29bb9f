package nearby

import java.util.concurrent.ConcurrentHashMap

/** The names endpoints made themselves known under; an endpoint without one is shown by its id. */
class RequesterIdRepository {
    private val names = ConcurrentHashMap<String, String>()

    fun remember(endpointId: String, name: String) {
        names[endpointId] = name
    }

    fun displayNameFor(endpointId: String): String = names[endpointId] ?: endpointId
}
