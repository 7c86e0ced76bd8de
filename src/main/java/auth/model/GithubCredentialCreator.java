/*
 * Rebuilds a GithubCredential from a Parcel. It reads the access token under id 1 and skips every
 * other field up to the end position from validateHeader.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of a GithubCredential
 * from a Parcel.
 */
public final class GithubCredentialCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateHeader(parcel);
    String accessToken = null;
    // A repeated id 1 overwrites the earlier token.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          accessToken = ParcelReader.readString(parcel, header);
          break;
        default:
          ParcelReader.skipField(parcel, header);
          break;
      }

    }
    ParcelReader.ensureAtEnd(parcel, end);
    // If no id 1 field was present, accessToken is null here and goes into the constructor's
    // Checks.notEmpty.
    return new GithubCredential(accessToken);
  }

  @Override
  public final Object[] newArray(int size) {
    return new GithubCredential[size];
  }
}
