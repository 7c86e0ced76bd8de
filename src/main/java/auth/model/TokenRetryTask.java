/*
 * Once a reCAPTCHA token arrives, sends either the email-link request (with LinkCallback) or the
 * other request (with ReauthCallback). It logs whether the token was empty and returns the
 * resulting Task.
 */
package auth.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import internal.TokenTask;
import util.Checks;

/**
 * Sends the email link sign-in or reauthentication request once the reCAPTCHA token step has
 * finished.
 */
public final class TokenRetryTask extends TokenTask {
  public final FirebaseAuth auth;
  public final boolean useEmailLink;
  public final FirebaseUser callback;
  public final SignInCredential request;

  public TokenRetryTask(
      FirebaseAuth auth,
      boolean useEmailLink,
      FirebaseUser request,
      SignInCredential callback) {
    this.auth = auth;
    this.useEmailLink = useEmailLink;
    // Parameter and field names cross here: the FirebaseUser argument goes into the field named
    // callback, and the SignInCredential into the field named request.
    this.callback = request;
    this.request = callback;
  }

  @Override
  public final Task onToken(String token) {
    // An empty or null token is only logged; the request below still goes out with it.
    if (TextUtils.isEmpty(token)) {
      Log.i("FirebaseAuth", "Email link login/reauth with empty reCAPTCHA token");
    } else {
      Log.i("FirebaseAuth", "Got reCAPTCHA token for login/reauth with email link");
    }

    // When useEmailLink is true, the stored user must be non-null (Checks.notNull) and is passed
    // to zzr together with a LinkCallback, which also calls auth.i() on some failure codes.
    if (useEmailLink)
      return FirebaseAuth.G(auth).zzr(FirebaseAuth.F(auth),
          Checks.notNull(this.callback), request, token, new LinkCallback(auth)
      );
    // Otherwise no user is passed, and the response goes to a ReauthCallback.
    return FirebaseAuth.G(auth)
        .zzF(FirebaseAuth.F(auth), request, token, new ReauthCallback(auth)
      );
  }
}
