// Stand-in for Expo's module runtime (expo-modules-core), which ships only as source for a
// Gradle/NDK build with native JS bindings: the app context a module reads its Android context from.
package expo.modules.kotlin

import android.content.Context

/**
 * Only reactContext here, unlike Expo's much fuller AppContext.
 */
class AppContext(val reactContext: Context?)
