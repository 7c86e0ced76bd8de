package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzaev;

import serialization.ParcelWriter;
import util.Checks;

/** Play Games specific auth credential. */
public class PlayGamesCredential extends AuthProvider {
  /**
   * The parcel layout written below must match the field ids this creator reads.
   */
  public static final Parcelable.Creator<PlayGamesCredential> CREATOR =
      new PlayGamesCredentialCreator();
  public final String accessToken;

  /**
   * An empty token is rejected here, so every instance, copies included, holds a non-empty token.
   */
  public PlayGamesCredential(String token) {
    accessToken = Checks.notEmpty(token);
  }

  /**
   * Converts a {@link PlayGamesCredential} instance to a {@link
   * com.google.android.gms.internal.firebase_auth_api.zzaev} instance.
   *
   * @param credential The credential to convert
   * @param requestId Passed on to the zzaev instance
   * @return The corresponding {@link com.google.android.gms.internal.firebase_auth_api.zzaev}
   */
  public static com.google.android.gms.internal.firebase_auth_api.zzaev toProto(
      PlayGamesCredential credential, String requestId) {
    Checks.notNull(credential);
    // Only the provider id, the access token in the sixth slot and the request id are set. All
    // other slots are null.
    return new zzaev(
        null,
        null,
        credential.getProviderId(),
        null,
        null,
        credential.accessToken,
        requestId,
        null,
        null);
  }

  @Override
  public final AuthProvider copy() {
    // The copy goes back through the constructor, so it runs the same non-empty check.
    return new PlayGamesCredential(accessToken);
  }

  @Override
  public String getProviderId() {
    // This constant is also the provider id sent by toProto.
    return "playgames.google.com";
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int headerStart = ParcelWriter.beginObject(parcel);
    // Field id 1 is the only field written, and a reader must use the same id.
    ParcelWriter.writeString(parcel, 1, accessToken, false);
    ParcelWriter.finishObject(parcel, headerStart);
  }
}
