/*
 * Gives the React Native host the Kakao user module under NativeKakaoUserSpec.NAME and returns
 * null for any other name. The module-info map lists that single entry with only the last flag
 * set, marking it a TurboModule, which KakaoUserModuleTest checks.
 */
package net.syvifen.rnkakao.user;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;

import javax.annotation.Nullable;

/** Hands the React Native host the Kakao user module, as a TurboModule. */
public class RNCKakaoUserPackage extends BaseReactPackage {
  @Override
  public @Nullable NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Each request builds a new module instance.
    return NativeKakaoUserSpec.NAME.equals(name) ? new RNCKakaoUserModule(reactContext) : null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> Collections.singletonMap(NativeKakaoUserSpec.NAME, new ReactModuleInfo(
        NativeKakaoUserSpec.NAME, RNCKakaoUserModule.class.getName(), false, false, false, true));
  }
}
