package auth.model;

import com.google.android.gms.internal.firebase_auth_api.zzadu;
import com.google.firebase.auth.FirebaseAuth;

import internal.ResponseCallback;
import util.Checks;

/**
 * A {@link ResponseCallback} that stores the response on the user and passes both to
 * FirebaseAuth.
 */
public class ReauthCallback implements ResponseCallback {
  public final FirebaseAuth auth;

  public ReauthCallback(FirebaseAuth auth) {
    this.auth = auth;
  }

  @Override
  public final void onResponse(zzadu response, FirebaseUser user) {
    // Both checks run before the response is attached to the user.
    Checks.notNull(response);
    Checks.notNull(user);
    user.setProtoResponse(response);
    // A single true flag is passed here, while LinkCallback passes two to x.
    auth.u(user, response, true);
  }
}
