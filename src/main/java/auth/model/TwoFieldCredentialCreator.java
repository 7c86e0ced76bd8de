/*
 * Rebuilds a TwoFieldCredential from a Parcel by reading the uid under id 1 and the session under
 * id 2. Every other field is skipped until the end position that validateHeader returns.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of a TwoFieldCredential
 * from a Parcel.
 */
public final class TwoFieldCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    String uid;
    String session;
    int end = ParcelReader.validateHeader(parcel);
    // Both start as null, so a parcel missing either field hands null to the constructor.
    session = null;
    uid = null;
    // Field order in the parcel does not matter, and a repeated id keeps its last value.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          uid = ParcelReader.readString(parcel, header);
          break;
        case 2:
          session = ParcelReader.readString(parcel, header);
          break;
        default:
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    // Constructor order is uid then session, matching ids 1 and 2.
    return new TwoFieldCredential(uid, session);
  }

  @Override
  public final Object[] newArray(int size) {
    return new TwoFieldCredential[size];
  }
}
