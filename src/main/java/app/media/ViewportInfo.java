/*
 * Carries a rectangle and an optional text label through a Parcel; both fields start null and are
 * public for direct assignment.
 */
package app.media;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class ViewportInfo implements Parcelable {

    public static final Creator<ViewportInfo> CREATOR = new Creator<>() {
        @Override // android.os.Parcelable.Creator
        public ViewportInfo createFromParcel(Parcel parcel) {
            return new ViewportInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ViewportInfo[] newArray(int i) {
            return new ViewportInfo[i];
        }
    };

    public Rect bounds = null;
    public String label = null;

    /**
     * Reads in the same order writeToParcel writes; this Parcel constructor is the only way to
     * create an instance.
     */
    public ViewportInfo(Parcel parcel) {
        bounds = parcel.readParcelable(Rect.class.getClassLoader());
        label = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(bounds, flags);
        parcel.writeString(label);
    }

}
