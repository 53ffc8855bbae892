// Stand-in for the Kakao SDK for Android (a sign-in service that cannot be had here): its errors.
package com.kakao.sdk.common.model

/**
 * Only two causes here; the SDK's ClientErrorCause has more, such as Cancelled.
 */
enum class ClientErrorCause { TokenNotFound, NotSupported }

class ClientError(val reason: ClientErrorCause, msg: String) : RuntimeException(msg)
