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
        if (text.matches(Regex("""(\d{1,3}\.){3}\d{1,3}|[0-9a-fA-F:]*:[0-9a-fA-F:]*"""))) InetAddress.getByName(text).hostAddress else null
    } catch (e: Exception) {
        AppLogger.w("public IP lookup failed", e)
        null
    }
}
