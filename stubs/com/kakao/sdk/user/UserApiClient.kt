// Stand-in for the Kakao SDK for Android (a sign-in service that cannot be had here): the user
// API client, against one local account kept in memory. A login issues a fresh token for the
// scopes consented so far; what the account shows follows those consents.
package com.kakao.sdk.user

import android.content.Context
import android.content.pm.PackageManager
import com.kakao.sdk.auth.TokenManagerProvider
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.Scope
import com.kakao.sdk.user.model.ScopeInfo
import com.kakao.sdk.user.model.ServiceTerms
import com.kakao.sdk.user.model.ShippingAddress
import com.kakao.sdk.user.model.User
import com.kakao.sdk.user.model.UserServiceTerms
import com.kakao.sdk.user.model.UserShippingAddresses
import java.util.Date
import java.util.UUID

class UserApiClient {
  private val tokens = TokenManagerProvider.instance.manager
  private val consented = linkedSetOf<String>()
  private val agreedTerms = linkedMapOf<String, Date>()

  fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
    context.packageManager.getPackageInfo(TALK_PACKAGE, 0)
    true
  } catch (_: PackageManager.NameNotFoundException) {
    false
  }

  @JvmOverloads
  fun loginWithKakaoTalk(
    context: Context,
    requestCode: Int = 0,
    nonce: String? = null,
    channelPublicIds: List<String>? = null,
    serviceTerms: List<String>? = null,
    callback: (token: OAuthToken?, error: Throwable?) -> Unit,
  ) {
    if (!isKakaoTalkLoginAvailable(context)) {
      callback(null, ClientError(ClientErrorCause.NotSupported, "KakaoTalk is not installed."))
    } else {
      login(serviceTerms, nonce, callback)
    }
  }

  @JvmOverloads
  fun loginWithKakaoAccount(
    context: Context,
    prompts: List<String>? = null,
    loginHint: String? = null,
    nonce: String? = null,
    channelPublicIds: List<String>? = null,
    serviceTerms: List<String>? = null,
    callback: (token: OAuthToken?, error: Throwable?) -> Unit,
  ) = login(serviceTerms, nonce, callback)

  @JvmOverloads
  fun loginWithNewScopes(
    context: Context,
    scopes: List<String>,
    nonce: String? = null,
    callback: (token: OAuthToken?, error: Throwable?) -> Unit,
  ) = session(callback) {
    // The SDK shows a consent screen for new scopes, but here each listed id found in SCOPES
    // counts as agreed at once and unknown ids are dropped.
    consented += scopes.filter { it in SCOPES }
    issue(nonce)
  }

  fun me(callback: (user: User?, error: Throwable?) -> Unit) = session(callback) {
    val profile = Profile(
      ACCOUNT_NICKNAME.takeIf { "profile_nickname" in consented },
      ACCOUNT_IMAGE.takeIf { "profile_image" in consented },
    )
    User(ACCOUNT_ID, Account(profile, ACCOUNT_EMAIL.takeIf { "account_email" in consented }))
  }

  @JvmOverloads
  fun scopes(scopes: List<String>? = null, callback: (scopeInfo: ScopeInfo?, error: Throwable?) -> Unit) =
    session(callback) {
      ScopeInfo(
        ACCOUNT_ID,
        SCOPES.filterKeys { scopes == null || it in scopes }
          .map { (id, name) -> Scope(id, name, id in consented) },
      )
    }

  fun revokeScopes(scopes: List<String>, callback: (scopeInfo: ScopeInfo?, error: Throwable?) -> Unit) {
    if (tokens.getToken() != null) consented -= scopes.toSet()
    scopes(null, callback)
  }

  fun serviceTerms(callback: (userServiceTerms: UserServiceTerms?, error: Throwable?) -> Unit) = session(callback) {
    UserServiceTerms(ACCOUNT_ID, agreedTerms.map { (tag, at) -> ServiceTerms(tag, true, at) })
  }

  fun shippingAddresses(callback: (userShippingAddresses: UserShippingAddresses?, error: Throwable?) -> Unit) =
    session(callback) {
      val agreed = "shipping_address" in consented
      UserShippingAddresses(ACCOUNT_ID, !agreed, if (agreed) listOf(ACCOUNT_ADDRESS) else null)
    }

  fun logout(callback: (error: Throwable?) -> Unit) = session({ _: Unit?, error -> callback(error) }) {
    tokens.clear()
  }

  /** Unlinks the app from the account: the session ends and the consents are forgotten. */
  fun unlink(callback: (error: Throwable?) -> Unit) = session({ _: Unit?, error -> callback(error) }) {
    tokens.clear()
    consented.clear()
    agreedTerms.clear()
  }

  /**
   * Unlike the SDK, which opens KakaoTalk or a browser sign-in page for the user, this stub issues
   * a token at once with no sign-in step.
   */
  private fun login(serviceTerms: List<String>?, nonce: String?, callback: (OAuthToken?, Throwable?) -> Unit) {
    consented += FIRST_SCOPES
    serviceTerms?.forEach { agreedTerms.putIfAbsent(it, Date()) }
    callback(issue(nonce), null)
  }

  private fun issue(nonce: String?): OAuthToken {
    val now = System.currentTimeMillis()
    val token = OAuthToken(
      UUID.randomUUID().toString(),
      Date(now + ACCESS_TOKEN_MS),
      UUID.randomUUID().toString(),
      Date(now + REFRESH_TOKEN_MS),
      nonce?.let { "id-token.$ACCOUNT_ID.$it" },
      consented.toList(),
    )
    tokens.setToken(token)
    return token
  }

  /** Runs [work] for a signed-in session, or fails the way the SDK does without a token. */
  private fun <T> session(callback: (T?, Throwable?) -> Unit, work: () -> T) {
    // Callbacks run before the call returns here, while the SDK answers its network calls later,
    // asynchronously.
    if (tokens.getToken() == null) {
      callback(null, ClientError(ClientErrorCause.TokenNotFound, "authentication tokens don't exist."))
    } else {
      callback(work(), null)
    }
  }

  companion object {
    @JvmStatic val instance by lazy { UserApiClient() }

    private const val TALK_PACKAGE = "com.kakao.talk"
    private const val ACCESS_TOKEN_MS = 12 * 3600 * 1000L
    private const val REFRESH_TOKEN_MS = 60 * 24 * 3600 * 1000L

    // The one local account this stand-in signs in to.
    private const val ACCOUNT_ID = 1001L
    private const val ACCOUNT_NICKNAME = "연습생"
    private const val ACCOUNT_IMAGE = "file:///profile.png"
    private const val ACCOUNT_EMAIL = "player@example.com"
    private val ACCOUNT_ADDRESS =
      ShippingAddress(1L, "집", true, "서울 중구 세종대로 110", "101호", "연습생", "010-0000-0000", "04524")

    private val SCOPES = linkedMapOf(
      "profile_nickname" to "닉네임",
      "profile_image" to "프로필 사진",
      "account_email" to "카카오계정(이메일)",
      "shipping_address" to "배송지정보",
    )

    /** Consented at every login. */
    private val FIRST_SCOPES = listOf("profile_nickname", "profile_image")
  }
}
