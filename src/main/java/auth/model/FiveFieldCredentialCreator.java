/*
 * Rebuilds a FiveFieldCredential from a Parcel. It reads strings under ids 1, 2, 4 and 6 and a
 * boolean under id 5, up to the end position that validateHeader gives.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of a FiveFieldCredential
 * from a Parcel.
 */
public final class FiveFieldCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    boolean link = false;
    String first = null;
    String t = null;
    String p = null;
    String n = null;
    int end = ParcelReader.validateHeader(parcel);
    // Id 3 has no case and falls to skipField like any unknown id. Absent fields keep their null
    // or false default.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          first = ParcelReader.readString(parcel, header);
          break;
        case 2:
          t = ParcelReader.readString(parcel, header);
          break;
        case 4:
          n = ParcelReader.readString(parcel, header);
          break;
        case 5:
          link = ParcelReader.readBoolean(parcel, header);
          break;
        case 6:
          p = ParcelReader.readString(parcel, header);
          break;
        default:
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    // Arguments follow the ids 1, 2, 4, 5, 6, so the id 6 string comes last even though the
    // boolean is read under a lower id.
    return new FiveFieldCredential(first, t, n, link, p);
  }

  @Override
  public final Object[] newArray(int size) {
    return new FiveFieldCredential[size];
  }
}
