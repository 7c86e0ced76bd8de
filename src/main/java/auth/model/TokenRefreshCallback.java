package auth.model;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzadu;
import com.google.firebase.auth.FirebaseAuth;

import internal.ResponseFailureCallback;

/**
 * A {@link ResponseFailureCallback} that forwards a response and user to FirebaseAuth; the status
 * codes 17011, 17021 and 17005 trigger FirebaseAuth.i().
 */
public final class TokenRefreshCallback implements ResponseFailureCallback {
  public final FirebaseAuth auth;

  public TokenRefreshCallback(FirebaseAuth auth) {
    this.auth = auth;
  }

  @Override
  public final void onResponse(zzadu response, FirebaseUser user) {
    // Unlike LinkCallback, there are no null checks here and the response is not stored on the
    // user first.
    FirebaseAuth.x(auth, user, response, true, true);
  }

  @Override
  public final void onFailure(Status status) {
    int code = status.getStatusCode();
    // Any other status code is dropped without further action.
    if (code == 17011 || code == 17021 || code == 17005) auth.i();
  }
}
