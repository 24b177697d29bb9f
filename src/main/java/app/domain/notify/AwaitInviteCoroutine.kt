/*
 * Suspends until the deferred completes and returns its result.
 */
package app.domain.notify

import kotlinx.coroutines.Deferred

suspend fun awaitInvite(session: Deferred<*>) = session.await()
