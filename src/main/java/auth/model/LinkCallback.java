package auth.model;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzadu;
import com.google.firebase.auth.FirebaseAuth;

import internal.ResponseFailureCallback;
import util.Checks;

/**
 * A {@link ResponseFailureCallback} that stores the response on the user and passes both to
 * FirebaseAuth; the status codes 17011, 17021, 17005 and 17091 trigger FirebaseAuth.i().
 */
public final class LinkCallback implements ResponseFailureCallback {
  public final FirebaseAuth auth;

  public LinkCallback(FirebaseAuth auth) {
    this.auth = auth;
  }

  @Override
  public final void onResponse(zzadu response, FirebaseUser user) {
    // Both checks run before anything is stored or forwarded.
    Checks.notNull(response);
    Checks.notNull(user);
    // Stored first, so the user already carries this response when it is forwarded.
    user.setProtoResponse(response);
    FirebaseAuth.x(auth, user, response, true, true);
  }

  @Override
  public final void onFailure(Status status) {
    int code = status.getStatusCode();
    // 17091 is handled here but not in TokenRefreshCallback. All other codes are ignored.
    if (code == 17011
        || code == 17021
        || code == 17005
        || code == 17091) auth.i();
  }
}
