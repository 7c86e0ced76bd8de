/*
 * Parcelable profile data: display name, photo URL, email-verified flag and new-user flag. The
 * photo URL is also kept as a parsed Uri.
 */
package auth.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import serialization.ParcelWriter;
import serialization.ParcelableBase;

public class UserInfo extends ParcelableBase {
  public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();
  public final String displayName;
  public final String photoUrl;
  public final boolean emailVerified;
  public final boolean newUser;
  public final Uri photoUri;

  public UserInfo(String displayName, String photoUrl, boolean emailVerified, boolean newUser) {
    this.displayName = displayName;
    this.photoUrl = photoUrl;
    this.emailVerified = emailVerified;
    this.newUser = newUser;
    // photoUri is derived here: null or "" gives null, and any other string is parsed with
    // Uri.parse.
    this.photoUri = TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
  }

  public String getDisplayName() {
    return displayName;
  }
  public Uri getPhotoUri() {
    return photoUri;
  }
  public final boolean isEmailVerified() {
    return emailVerified;
  }
  public final String getPhotoUrl() {
    return photoUrl;
  }
  public final boolean isNewUser() {
    return newUser;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int headerStart = ParcelWriter.beginObject(parcel);
    // Field ids start at 2 and id 1 is not written. photoUri is never written because the
    // constructor derives it from photoUrl.
    ParcelWriter.writeString(parcel, 2, getDisplayName(), false);
    ParcelWriter.writeString(parcel, 3, this.getPhotoUrl(), false);
    // The booleans go under ids 4 and 5: 4 for emailVerified, 5 for newUser.
    ParcelWriter.writeBoolean(parcel, 4, this.isEmailVerified());
    ParcelWriter.writeBoolean(parcel, 5, this.isNewUser());
    ParcelWriter.finishObject(parcel, headerStart);
  }
}
