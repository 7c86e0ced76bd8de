package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzaev;

import serialization.ParcelWriter;
import util.Checks;

/** Twitter specific auth credential holding two non-empty values. */
public class TwitterCredential extends AuthProvider {
  /**
   * The creator must read field 1 as the token and field 2 as the secret, matching writeToParcel.
   */
  public static final Parcelable.Creator<TwitterCredential> CREATOR = new TwitterCredentialCreator();
  public final String secret;
  public final String token;

  /**
   * The argument order is token then secret, and each must be non-empty.
   */
  public TwitterCredential(String authToken, String authTokenSecret) {
    this.token = Checks.notEmpty(authToken);
    this.secret = Checks.notEmpty(authTokenSecret);
  }

  /**
   * Converts a {@link TwitterCredential} instance to a {@link
   * com.google.android.gms.internal.firebase_auth_api.zzaev} instance.
   *
   * @param credential The credential to convert
   * @param requestId Passed on to the zzaev instance
   * @return The corresponding {@link com.google.android.gms.internal.firebase_auth_api.zzaev}
   */
  public static zzaev toProto(TwitterCredential credential, String requestId) {
    Checks.notNull(credential);
    // The token goes in the second slot and the secret in the fifth. Swapping them would send the
    // secret as the token.
    return new zzaev(
        null,
        credential.token,
        credential.getProviderId(),
        null,
        credential.secret,
        null,
        requestId,
        null,
        null);
  }

  @Override
  public final AuthProvider copy() {
    // The copy reruns both checks, and the argument order must stay token then secret.
    return new TwitterCredential(this.token, this.secret);
  }

  @Override
  public String getProviderId() {
    return "twitter.com";
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
     int headerStart = ParcelWriter.beginObject(parcel);
     // The token is written as field id 1 and the secret as id 2, and readers depend on these ids.
     ParcelWriter.writeString(parcel, 1, this.token, false);
     ParcelWriter.writeString(parcel, 2, this.secret, false);
     ParcelWriter.finishObject(parcel, headerStart);
  }
}
