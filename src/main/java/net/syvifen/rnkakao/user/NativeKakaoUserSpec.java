/*
 * Declares the contract for a React Native module that exposes user login, token, scope and
 * account operations to JavaScript. Subclasses implement each abstract method. Every method
 * returns void and reports its result by resolving or rejecting the Promise it is given. getName
 * returns NAME, so the bridge registers the module under that constant.
 */
package net.syvifen.rnkakao.user;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeKakaoUserSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JavaScript looks the module up by this exact string, so changing it breaks callers on that
   * side.
   */
  public static final String NAME = "RNCKakaoUser";

  public NativeKakaoUserSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getAccessToken(Promise promise);

  @ReactMethod
  public abstract void isKakaoTalkLoginAvailable(Promise promise);

  @ReactMethod
  public abstract void isLogined(Promise promise);

  /**
   * extraScopes and nonce are marked nullable and may arrive as null. The other arguments carry no
   * such mark.
   */
  @ReactMethod
  public abstract void login(ReadableArray scopes, ReadableArray serviceTerms, boolean useKakaoAccount, @Nullable ReadableArray extraScopes, @Nullable String nonce, Promise promise);

  @ReactMethod
  public abstract void logout(Promise promise);

  @ReactMethod
  public abstract void me(Promise promise);

  @ReactMethod
  public abstract void revokeScopes(ReadableArray scopes, Promise promise);

  /**
   * A null scopes argument is permitted here, unlike in revokeScopes.
   */
  @ReactMethod
  public abstract void scopes(@Nullable ReadableArray scopes, Promise promise);

  @ReactMethod
  public abstract void serviceTerms(Promise promise);

  @ReactMethod
  public abstract void shippingAddresses(Promise promise);

  @ReactMethod
  public abstract void unlink(Promise promise);
}
