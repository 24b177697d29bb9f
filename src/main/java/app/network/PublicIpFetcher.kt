package app.network

import app.auth.AuthUseCase
import app.logging.AppLogger
import java.net.InetAddress

/** This device's public IP address as the lookup service sees it; null when it cannot be learnt. */
object PublicIpFetcher {
    @JvmStatic
    fun fetchPublicIp(provider: AuthUseCase): String? = try {
        val text = provider.lookupPublicIp()
        // Only an address literal is taken, so an error page never shows as the address.
        if (text.matches(Regex("[0-9.]{7,15}|[0-9a-fA-F:]{2,39}"))) InetAddress.getByName(text).hostAddress else null
    } catch (e: Exception) {
        AppLogger.w("public IP lookup failed", e)
        null
    }
}
