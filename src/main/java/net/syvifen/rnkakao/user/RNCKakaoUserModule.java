/*
 * Bridges the promise-based JS calls to the Kakao SDK's callback-based UserApiClient. Each method
 * starts one SDK call with a callback built by result() or done(). That callback either converts
 * the SDK value into React Native maps and arrays and resolves, or rejects with a code taken from
 * the error. getAccessToken and isLogined read the stored token directly and settle at once. login
 * chains two SDK calls: KakaoTalk or account login first, then a new-scopes request when consent
 * items were asked for.
 */
package net.syvifen.rnkakao.user;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.kakao.sdk.auth.TokenManagerProvider;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** The Kakao user module JS calls as RNCKakaoUser, working through the Kakao SDK's user API. */
public class RNCKakaoUserModule extends NativeKakaoUserSpec {
  public RNCKakaoUserModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Fetched on every call rather than kept in a field.
   */
  private static UserApiClient client() {
    return UserApiClient.getInstance();
  }

  @Override
  public void getAccessToken(Promise promise) {
    // Reads the stored token without any SDK request. The rejection code matches
    // ClientErrorCause.TokenNotFound's name, so JS sees the same code as a signed-out me().
    OAuthToken token = TokenManagerProvider.getInstance().getManager().getToken();
    if (token == null) promise.reject("TokenNotFound", "로그인되어 있지 않아요.");
    else promise.resolve(tokenMap(token));
  }

  @Override
  public void isKakaoTalkLoginAvailable(Promise promise) {
    promise.resolve(client().isKakaoTalkLoginAvailable(getReactApplicationContext()));
  }

  @Override
  public void isLogined(Promise promise) {
    // True whenever a token is stored; its expiry dates are not checked.
    promise.resolve(TokenManagerProvider.getInstance().getManager().getToken() != null);
  }

  @Override
  public void login(ReadableArray scopes, ReadableArray serviceTerms, boolean useKakaoAccount, @Nullable ReadableArray extraScopes, @Nullable String nonce, Promise promise) {
    // The consent items asked for go to the new-scopes request that follows the login.
    List<String> more = strings(scopes);
    // `more` is a new list, so appending the extra scopes leaves the JS arrays untouched. For
    // example, scopes ["account_email"] with extras ["x"] gives ["account_email", "x"].
    if (extraScopes != null) more.addAll(strings(extraScopes));
    // Settles the promise with the final token map, either straight after login or after the
    // new-scopes request.
    Function2<OAuthToken, Throwable, Unit> done = result(promise, RNCKakaoUserModule::tokenMap);
    Function2<OAuthToken, Throwable, Unit> loggedIn = (token, error) -> {
      // A failed login, or one with nothing more to ask, settles now. Otherwise the promise waits
      // for loginWithNewScopes and resolves with that token, whose scopes then include the items
      // asked for.
      if (error != null || more.isEmpty()) return done.invoke(token, error);
      client().loginWithNewScopes(getReactApplicationContext(), more, nonce, done);
      return Unit.INSTANCE;
    };
    List<String> terms = strings(serviceTerms);
    // useKakaoAccount true forces account login even when KakaoTalk is available; false still
    // falls back to account login when it is not.
    if (!useKakaoAccount && client().isKakaoTalkLoginAvailable(getReactApplicationContext())) {
      client().loginWithKakaoTalk(getReactApplicationContext(), 0, nonce, null, terms, loggedIn);
    } else {
      client().loginWithKakaoAccount(getReactApplicationContext(), null, null, nonce, null, terms, loggedIn);
    }
  }

  @Override
  public void logout(Promise promise) {
    // Resolves with null on success.
    client().logout(done(promise));
  }

  @Override
  public void me(Promise promise) {
    client().me(result(promise, (User user) -> {
      Profile profile = user.getKakaoAccount().getProfile();
      JavaOnlyMap map = new JavaOnlyMap();
      // The id goes over as a double, the JS number type.
      map.putDouble("id", user.getId());
      map.putString("email", user.getKakaoAccount().getEmail());
      // Without a profile, nickname and image URL are sent as null rather than left out.
      map.putString("nickname", profile == null ? null : profile.getNickname());
      map.putString("profileImageUrl", profile == null ? null : profile.getProfileImageUrl());
      return map;
    }));
  }

  @Override
  public void revokeScopes(ReadableArray scopes, Promise promise) {
    // The SDK's result is dropped: success resolves with null.
    client().revokeScopes(strings(scopes), result(promise, info -> null));
  }

  @Override
  public void scopes(@Nullable ReadableArray scopes, Promise promise) {
    // A null list is passed through as null, which KakaoUserModuleTest shows lists every scope; a
    // list narrows the answer to the scopes it names.
    client().scopes(scopes == null ? null : strings(scopes), result(promise, info -> each(info.getScopes(), scope -> {
      JavaOnlyMap map = new JavaOnlyMap();
      map.putString("id", scope.getId());
      map.putString("displayName", scope.getDisplayName());
      map.putBoolean("agreed", scope.getAgreed());
      return map;
    })));
  }

  @Override
  public void serviceTerms(Promise promise) {
    client().serviceTerms(result(promise, terms -> each(terms.getServiceTerms(), term -> {
      JavaOnlyMap map = new JavaOnlyMap();
      map.putString("tag", term.getTag());
      map.putBoolean("agreed", term.getAgreed());
      // agreedAt is left out of the map when absent; when present it is epoch milliseconds.
      if (term.getAgreedAt() != null) map.putDouble("agreedAt", term.getAgreedAt().getTime());
      return map;
    })));
  }

  @Override
  public void shippingAddresses(Promise promise) {
    client().shippingAddresses(result(promise, addresses -> each(addresses.getShippingAddresses(), address -> {
      JavaOnlyMap map = new JavaOnlyMap();
      map.putDouble("id", address.getId());
      map.putString("name", address.getName());
      map.putBoolean("isDefault", address.isDefault());
      map.putString("baseAddress", address.getBaseAddress());
      map.putString("detailAddress", address.getDetailAddress());
      map.putString("receiverName", address.getReceiverName());
      // Only the first phone number is passed on, under the key receiverPhoneNumber.
      map.putString("receiverPhoneNumber", address.getReceiverPhoneNumber1());
      map.putString("zoneNumber", address.getZoneNumber());
      return map;
    })));
  }

  @Override
  public void unlink(Promise promise) {
    client().unlink(done(promise));
  }

  /**
   * Expiry dates become epoch-millisecond doubles. A null idToken is stored as a null string
   * value.
   */
  private static WritableMap tokenMap(OAuthToken token) {
    JavaOnlyMap map = new JavaOnlyMap();
    map.putString("accessToken", token.getAccessToken());
    map.putDouble("accessTokenExpiresAt", token.getAccessTokenExpiresAt().getTime());
    map.putString("refreshToken", token.getRefreshToken());
    map.putDouble("refreshTokenExpiresAt", token.getRefreshTokenExpiresAt().getTime());
    map.putString("idToken", token.getIdToken());
    map.putArray("scopes", JavaOnlyArray.from(token.getScopes()));
    return map;
  }

  /** The SDK's list as a JS array of maps; a missing list gives an empty array. */
  private static <T> WritableArray each(@Nullable List<T> items, Function<T, WritableMap> convert) {
    WritableArray array = new JavaOnlyArray();
    // Keeps the SDK's order, one map per item.
    if (items != null) for (T item : items) array.pushMap(convert.apply(item));
    return array;
  }

  private static List<String> strings(ReadableArray array) {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < array.size(); i++) list.add(array.getString(i));
    return list;
  }

  /** An SDK callback that settles the promise with the converted result, or rejects with the SDK's error. */
  private static <T> Function2<T, Throwable, Unit> result(Promise promise, Function<T, Object> convert) {
    // The error is checked first; convert runs only on success. A convert that returns null, as in
    // revokeScopes, resolves with null.
    return (value, error) -> {
      if (error != null) reject(promise, error);
      else promise.resolve(convert.apply(value));
      return Unit.INSTANCE;
    };
  }

  private static Function1<Throwable, Unit> done(Promise promise) {
    return error -> {
      if (error != null) reject(promise, error);
      else promise.resolve(null);
      return Unit.INSTANCE;
    };
  }

  private static void reject(Promise promise, Throwable error) {
    // A ClientError gives its reason's enum name as the code, for example "TokenNotFound"; any
    // other error gives "KakaoSdkError". The error's message and the error itself go along with
    // the code.
    String code = error instanceof ClientError ? ((ClientError) error).getReason().name() : "KakaoSdkError";
    promise.reject(code, error.getMessage(), error);
  }
}
