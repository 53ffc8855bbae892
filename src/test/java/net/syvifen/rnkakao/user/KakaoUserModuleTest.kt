/*
 * Runs RNCKakaoUserModule, obtained through RNCKakaoUserPackage as the host would get it, against
 * the Kakao SDK. Each call gets a fresh JsPromise and must be settled by the time the call
 * returns, so every method has to settle before returning. The tests cover sign-in, reading the
 * account, and consent and sign-out. They share one SDK session and unlink before each test.
 */
package net.syvifen.rnkakao.user

import android.content.pm.PackageInfo
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KakaoUserModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val kakao = RNCKakaoUserPackage().let { pkg ->
    assertTrue(pkg.getReactModuleInfoProvider().getReactModuleInfos().getValue(NativeKakaoUserSpec.NAME).isTurboModule)
    pkg.getModule(NativeKakaoUserSpec.NAME, BridgeReactContext(app)) as NativeKakaoUserSpec
  }

  /** The SDK keeps one session per process: each test starts signed out, with no consents. */
  @Before
  fun unlinked() {
    // Only settlement is checked, so unlinking when already signed out does not fail the setup.
    call { kakao.unlink(it) }
  }

  private fun call(method: (Promise) -> Unit) = JsPromise().also(method).also { assertTrue(it.settled) }

  private fun login(vararg scopes: String): ReadableMap {
    val terms = JavaOnlyArray.of("service_2025")
    // KakaoTalk is preferred (false) and the nonce is "n-1"; the resolved value is the token map.
    return call { kakao.login(JavaOnlyArray.of(*scopes), terms, false, null, "n-1", it) }.value as ReadableMap
  }

  private fun ReadableArray.ids(key: String) = (0 until size()).map { getMap(it)!!.getString(key) }

  private fun agreedScopes() =
    (call { kakao.scopes(null, it) }.value as ReadableArray).let { a -> a.ids("id").filterIndexed { i, _ -> a.getMap(i)!!.getBoolean("agreed") } }

  @Test
  fun signIn() {
    assertEquals(false, call { kakao.isLogined(it) }.value)
    assertEquals("TokenNotFound", call { kakao.getAccessToken(it) }.code)
    // False until com.kakao.talk is installed below.
    assertEquals(false, call { kakao.isKakaoTalkLoginAvailable(it) }.value)

    val token = login("account_email")
    assertNotNull(token.getString("accessToken"))
    // The requested account_email comes after the profile scopes given at login, added by the
    // new-scopes request.
    assertEquals(listOf("profile_nickname", "profile_image", "account_email"), token.getArray("scopes")!!.toArrayList())
    assertEquals(true, call { kakao.isLogined(it) }.value)
    assertEquals(token.getString("accessToken"), (call { kakao.getAccessToken(it) }.value as ReadableMap).getString("accessToken"))

    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kakao.talk" })
    assertEquals(true, call { kakao.isKakaoTalkLoginAvailable(it) }.value)
  }

  @Test
  fun readingTheAccount() {
    val refused = call { kakao.me(it) }
    // me() before login is refused with the same TokenNotFound code as getAccessToken().
    assertEquals("TokenNotFound", refused.code)

    login("account_email", "shipping_address")
    val me = call { kakao.me(it) }.value as ReadableMap
    assertEquals("player@example.com", me.getString("email"))
    assertEquals("연습생", me.getString("nickname"))
    // A scope list narrows the answer to the scopes it names.
    assertEquals(listOf("account_email"), (call { kakao.scopes(JavaOnlyArray.of("account_email"), it) }.value as ReadableArray).ids("id"))
    assertEquals(listOf("service_2025"), (call { kakao.serviceTerms(it) }.value as ReadableArray).ids("tag"))
    assertEquals(listOf("집"), (call { kakao.shippingAddresses(it) }.value as ReadableArray).ids("name"))
  }

  @Test
  fun consentAndSignOut() {
    login("account_email")
    call { kakao.revokeScopes(JavaOnlyArray.of("account_email"), it) }
    // Revoking removes only account_email; the profile scopes stay agreed.
    assertEquals(listOf("profile_nickname", "profile_image"), agreedScopes())

    // Logging out ends the session but keeps the consents; unlinking forgets them too.
    login("account_email")
    call { kakao.logout(it) }
    assertEquals(false, call { kakao.isLogined(it) }.value)
    // With no scopes asked there is no new-scopes request, yet account_email is still agreed from
    // before the logout.
    login()
    assertEquals(listOf("profile_nickname", "profile_image", "account_email"), agreedScopes())

    call { kakao.unlink(it) }
    assertEquals(false, call { kakao.isLogined(it) }.value)
    login()
    // After unlink, a plain login agrees to the profile scopes only.
    assertEquals(listOf("profile_nickname", "profile_image"), agreedScopes())
  }
}
