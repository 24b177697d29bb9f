/*
 * Holds this user's Base64 public key, optional fingerprint and user id.
 */
package app.chat2

data class MyIdentity(val publicKeyBase64: String, val fingerprint: String?, val userId: String)
