/*
 * Rebuilds a SingleFieldCredential from a Parcel. Only the string under id 1 is kept, and every
 * other field is skipped up to the end position.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of a SingleFieldCredential
 * from a Parcel.
 */
public final class SingleFieldCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    String accessToken = null;
    int end = ParcelReader.validateHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      // An if is enough because only id 1 is read. The last id 1 seen wins, and with none the
      // token stays null.
      if (ParcelReader.fieldId(header) != 1) {
        ParcelReader.skipField(parcel,header);
      } else {
        accessToken = ParcelReader.readString(parcel,header);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new SingleFieldCredential(accessToken);
  }

  @Override
  public final Object[] newArray(int size) {
    return new SingleFieldCredential[size];
  }
}
