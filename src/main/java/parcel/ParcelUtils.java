/*
 * Stores a boolean in a Parcel as an int, 1 for true and 0 otherwise; any int other than 1 reads
 * back as false.
 */
package parcel;

import android.os.Parcel;

public abstract class ParcelUtils {
    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() == 1;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
