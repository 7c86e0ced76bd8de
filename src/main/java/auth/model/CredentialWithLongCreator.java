/*
 * Rebuilds a CredentialWithLong from a Parcel. It reads strings under ids 1, 2 and 4 and a long
 * under id 3 up to the end position from validateHeader, then calls the constructor with them in
 * id order.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of a CredentialWithLong
 * from a Parcel.
 */
public final class CredentialWithLongCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    String uid = null;
    String session = null;
    int end = ParcelReader.validateHeader(parcel);

    // If field 3 is absent the long stays 0, and absent string fields stay null.
    long longValue = 0L;
    String token = null;
    // Reading stops at end, not at the parcel's end, so data written after this object is left
    // alone.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          uid = ParcelReader.readString(parcel, header);
          break;
        case 2:
          session = ParcelReader.readString(parcel, header);
          break;
        case 3:
          longValue = ParcelReader.readLong(parcel, header);
          break;
        case 4:
          token = ParcelReader.readString(parcel, header);
          break;
        default:
          // Unknown ids are skipped, so extra fields in the parcel do no harm.
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    // The constructor order matches the ids: 1 is uid, 2 is session, 3 is the long and 4 is the
    // token.
    return new CredentialWithLong(uid, session, longValue, token);
  }

  @Override
  public final Object[] newArray(int size) {
    return new CredentialWithLong[size];
  }
}
