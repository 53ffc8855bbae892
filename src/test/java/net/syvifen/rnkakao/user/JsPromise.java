/*
 * Records how a module settled a Promise, for the tests and the example. Every resolve and reject
 * overload goes through settle(), which stores the value, or the code and message, and throws on a
 * second settlement, so a method that settles twice fails. Rejections keep only the code and
 * message; the Throwable and userInfo are dropped. When no message is given, the Throwable's
 * message is used.
 */
package net.syvifen.rnkakao.user;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** The JS side of a promise: what the module settled it with. */
public class JsPromise implements Promise {
  /**
   * Tells a promise resolved with null, as logout's is, apart from one never settled, since
   * `value` is null in both.
   */
  public boolean settled;
  public Object value;
  public String code;
  public String message;

  @Override public void resolve(Object value) { settle(value, null, null); }
  @Override public void reject(String code, String message) { settle(null, code, message); }
  @Override public void reject(String code, Throwable e) { settle(null, code, e.getMessage()); }
  /**
   * The given message is kept over e.getMessage(); RNCKakaoUserModule rejects through this
   * overload.
   */
  @Override public void reject(String code, String message, Throwable e) { settle(null, code, message); }
  @Override public void reject(Throwable e) { settle(null, null, e.getMessage()); }
  @Override public void reject(Throwable e, WritableMap userInfo) { settle(null, null, e.getMessage()); }
  /**
   * No message is given here, so `message` stays null.
   */
  @Override public void reject(String code, WritableMap userInfo) { settle(null, code, null); }
  @Override public void reject(String code, Throwable e, WritableMap userInfo) { settle(null, code, e.getMessage()); }
  @Override public void reject(String code, String message, WritableMap userInfo) { settle(null, code, message); }
  @Override public void reject(String code, String message, Throwable e, WritableMap userInfo) { settle(null, code, message); }
  @Override public void reject(String message) { settle(null, null, message); }

  private void settle(Object value, String code, String message) {
    // The exception is thrown inside whichever module callback settled a second time.
    if (settled) throw new IllegalStateException("settled twice");
    settled = true;
    this.value = value;
    this.code = code;
    this.message = message;
  }
}
