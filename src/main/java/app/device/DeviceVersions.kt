package app.device

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object DeviceVersions {
    /**
     * Codename for the Vanilla Ice Cream release.
     */
    private const val VANILLA_ICE_CREAM = "VanillaIceCream"

    /**
     * Codename for the Tiramisu release.
     */
    private const val TIRAMISU = "Tiramisu"

    /**
     * Checks if the device is running an SDK version or pre-release that is at least T.
     */
    fun isAtLeastTiramisu(): Boolean {
        // A pre-release build still reports the previous SDK level, so SDK_INT alone would miss
        // it; builds at S_V2 or later also pass if their codename is at or past Tiramisu.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 &&
                isCodenameAtLeast(TIRAMISU, Build.VERSION.CODENAME))
    }

    /**
     * Checks if the device is running an SDK version or pre-release that is at least Vanilla Ice
     * Cream.
     */
    fun isAtLeastVanillaIceCream(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                isCodenameAtLeast(VANILLA_ICE_CREAM, Build.VERSION.CODENAME))
    }

    /**
     * "REL" marks a final release, where SDK_INT alone decides. Both names are upper-cased with
     * Locale.ROOT so the result does not depend on the device locale: "VANILLAICECREAM" >=
     * "TIRAMISU" because V sorts after T.
     */
    fun isCodenameAtLeast(targetCodename: String, deviceCodename: String): Boolean {
        if ("REL" == deviceCodename) {
            // The device runs a released version.
            return false
        }
        // Pre-release codenames are compared lexically
        return deviceCodename
            .uppercase(Locale.ROOT)
            .compareTo(targetCodename.uppercase(Locale.ROOT)) >= 0
    }

    /**
     * Runs once, on first use of DeviceVersions; each lookup runs only on R or later and its
     * result is discarded.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }
}
