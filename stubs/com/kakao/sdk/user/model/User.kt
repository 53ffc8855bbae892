// Stand-in for the Kakao SDK for Android (a sign-in service that cannot be had here): what the
// user API answers with.
package com.kakao.sdk.user.model

import java.util.Date

data class Profile(val nickname: String?, val profileImageUrl: String?)

data class Account(val profile: Profile?, val email: String?)

/**
 * The SDK's User has more fields than id and kakaoAccount.
 */
data class User(val id: Long, val kakaoAccount: Account)

data class Scope(val id: String, val displayName: String, val agreed: Boolean)

data class ScopeInfo(val id: Long, val scopes: List<Scope>)

data class ServiceTerms(val tag: String, val agreed: Boolean, val agreedAt: Date?)

data class UserServiceTerms(val id: Long, val serviceTerms: List<ServiceTerms>)

data class ShippingAddress(
  val id: Long,
  val name: String,
  val isDefault: Boolean,
  val baseAddress: String,
  val detailAddress: String,
  val receiverName: String,
  val receiverPhoneNumber1: String,
  val zoneNumber: String,
)

data class UserShippingAddresses(
  val userId: Long,
  val shippingAddressesNeedsAgreement: Boolean,
  val shippingAddresses: List<ShippingAddress>?,
)
