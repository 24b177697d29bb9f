/*
 * Pairs a nullable work spec id with the id of its prerequisite.
 */
package app.session

class Dependency(
    @JvmField val workSpecId: String?,
    @JvmField val prerequisiteId: String
)
