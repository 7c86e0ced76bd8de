/*
 * Rebuilds a SignInCredential from a Parcel by walking its tagged fields until the end position
 * that validateHeader returns. It reads four strings under ids 1 to 4 and a boolean under id 5,
 * then passes them to the constructor in id order.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

/**
 * Implementation of the Parcelable.Creator interface for creating instances of SignInCredential
 * from a Parcel.
 */
public final class AuthCredentialCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // The value returned here is where this object's fields stop, and the loop below reads only up
    // to that position.
    int end = ParcelReader.validateHeader(parcel);
    String first = null;
    String t = null;
    String c = null;
    String p = null;

    boolean b = false;
    // Fields may come in any order. An id that never appears keeps its null or false default, and
    // a repeated id overwrites the earlier value.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          first = ParcelReader.readString(parcel, header);
          break;
        case 2:
          t = ParcelReader.readString(parcel, header);
          break;
        case 3:
          c = ParcelReader.readString(parcel, header);
          break;
        case 4:
          p = ParcelReader.readString(parcel, header);
          break;
        case 5:
          b = ParcelReader.readBoolean(parcel, header);
          break;
        default:
          // Any id other than 1 to 5 is skipped, so a parcel with extra fields still decodes.
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new SignInCredential(first, t, c, p, b);
  }

  @Override
  public final Object[] newArray(int size) {
    return new SignInCredential[size];
  }
}
