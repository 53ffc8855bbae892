/*
 * Gets the Kakao user module the way the React Native host does, through RNCKakaoUserPackage with
 * a BridgeReactContext. It then calls the module in the JS app's order and prints how each promise
 * settled. The me call comes both before login and after it, so the output shows the signed-out
 * rejection and then the account.
 */
package net.syvifen.rnkakao.user

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The React Native host's example: plays the JS app against RNCKakaoUser and prints each promise. */
@RunWith(RobolectricTestRunner::class)
class ReactNativeHostExample {
  @Test
  fun run() {
    val context = BridgeReactContext(RuntimeEnvironment.getApplication())
    val kakao = RNCKakaoUserPackage().getModule(NativeKakaoUserSpec.NAME, context) as NativeKakaoUserSpec

    fun js(call: String, method: (Promise) -> Unit) {
      // JsPromise only records a settlement, so what is printed is whatever the module settled
      // before returning.
      val p = JsPromise().also(method)
      println("$call → " + if (p.code == null && p.message == null) "${p.value}" else "rejected ${p.code}: ${p.message}")
    }
    js("me") { kakao.me(it) }
    // The arguments are: scopes, service terms, useKakaoAccount false (KakaoTalk is preferred when
    // it is installed), no extra scopes and no nonce.
    js("login") { kakao.login(JavaOnlyArray.of("account_email"), JavaOnlyArray.of("terms_2025"), false, null, null, it) }
    js("isLogined") { kakao.isLogined(it) }
    js("me") { kakao.me(it) }
    js("scopes") { kakao.scopes(null, it) }
    js("logout") { kakao.logout(it) }
    js("isLogined") { kakao.isLogined(it) }
  }
}
