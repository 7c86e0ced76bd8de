package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzaev;

import serialization.ParcelWriter;
import util.Checks;

/** GitHub specific auth credential. */
public class GithubCredential extends AuthProvider {
  /**
   * The creator reads field id 1 as the token, matching writeToParcel.
   */
  public static final Parcelable.Creator<GithubCredential> CREATOR = new GithubCredentialCreator();
  public final String accessToken;

  /**
   * An empty token is rejected, so copies and parceled instances keep this rule.
   */
  public GithubCredential(String token) {
    accessToken = Checks.notEmpty(token);
  }

  /**
   * Converts a {@link GithubCredential} instance to a {@link
   * com.google.android.gms.internal.firebase_auth_api.zzaev} instance.
   *
   * @param credential The credential to convert
   * @param requestId Passed on to the zzaev instance
   * @return The corresponding {@link com.google.android.gms.internal.firebase_auth_api.zzaev}
   */
  public static com.google.android.gms.internal.firebase_auth_api.zzaev toProto(GithubCredential credential, String requestId) {
    Checks.notNull(credential);
    // The access token goes in the second slot, the same slot as Twitter's token, whereas Play
    // Games uses the sixth.
    return new zzaev(
        null,
        credential.accessToken,
        credential.getProviderId(),
        null,
        null,
        null,
        requestId,
        null,
        null);
  }

  @Override
  public final AuthProvider copy() {
    // The copy goes through the constructor and its non-empty check.
    return new GithubCredential(accessToken);
  }

  @Override
  public String getProviderId() {
    // This constant is also the provider id sent by toProto.
    return "github.com";
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
      int headerStart = ParcelWriter.beginObject(parcel);
      // Field id 1 is the only field written.
      ParcelWriter.writeString(parcel, 1, accessToken, false);
      ParcelWriter.finishObject(parcel, headerStart);
  }
}
