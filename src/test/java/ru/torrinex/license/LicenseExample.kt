package ru.torrinex.license

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The licensing library as an app would call it, against the server named by -Dtorrinex.apiUrl.
 * Run: mvn -q test -Dtest=LicenseExample -Dtorrinex.apiUrl=http://127.0.0.1:8080/api
 */
@RunWith(RobolectricTestRunner::class)
class LicenseExample {
    @Test
    fun run() = runBlocking {
        val license = TorrinexLicense.create(
            RuntimeEnvironment.getApplication(),
            appId = "a1",
            slug = "notes",
            apiUrl = System.getProperty("torrinex.apiUrl") ?: BuildConfig.DEFAULT_API_URL,
            versionName = "1.2.0",
        )
        println("installId: ${license.installId}")
        println("check(): ${license.check()}")
        println("checkFresh(): ${license.checkFresh()}")
    }
}
