// Stand-in for the Kakao SDK for Android (a sign-in service that cannot be had here): the token
// a login issues.
package com.kakao.sdk.auth.model

import java.util.Date

data class OAuthToken(
  val accessToken: String,
  val accessTokenExpiresAt: Date,
  val refreshToken: String,
  val refreshTokenExpiresAt: Date,
  val idToken: String?,
  val scopes: List<String>,
)
