package app.auth

import app.network.Endpoints
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the public-IP lookup service which address this device's requests come from
 * (PublicIpFetcher). The service answers a GET with the address as plain text.
 */
class AuthUseCase {
    fun lookupPublicIp(): String {
        val conn = URL(Endpoints.url(LOOKUP_URL)).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 5_000
            conn.readTimeout = 5_000
            if (conn.responseCode !in 200..299) throw IllegalStateException("HTTP ${conn.responseCode}")
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }.trim()
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        const val LOOKUP_URL = "https://publicip.example/"
    }
}
