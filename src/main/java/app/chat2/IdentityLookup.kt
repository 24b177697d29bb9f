@file:JvmName("IdentityLookup")

package app.chat2

import app.data.keys.MessageLockManager

// The identity members of MessageLockManager return Kotlin's Result, so their JVM names are mangled
// and Java (KeyLookupLambda) cannot call them; these give Java the value, or null on failure.

fun identityBase64(manager: MessageLockManager): String? = manager.getIdentityBase64().getOrNull()

fun identityFingerprint(manager: MessageLockManager): String? = manager.getIdentityFingerprint().getOrNull()
