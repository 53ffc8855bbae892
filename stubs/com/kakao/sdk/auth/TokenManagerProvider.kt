// Stand-in for the Kakao SDK for Android (a sign-in service that cannot be had here): where the
// token of the current session is kept, in memory.
package com.kakao.sdk.auth

import com.kakao.sdk.auth.model.OAuthToken

class TokenManager {
  /**
   * The token is held only in this object and is lost with the process, whereas the SDK's
   * TokenManager persists it across app restarts.
   */
  private var token: OAuthToken? = null

  fun getToken(): OAuthToken? = token

  fun setToken(token: OAuthToken) { this.token = token }

  fun clear() { token = null }
}

class TokenManagerProvider {
  val manager = TokenManager()

  companion object {
    @JvmStatic val instance by lazy { TokenManagerProvider() }
  }
}
