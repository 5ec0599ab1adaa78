/*
 * Carries a recognized plate's text together with its image, and lets Android pass it between
 * components through a Parcel.
 */
package pr.platerecognization;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 结果类，这里只返回的了检测识别的车牌
 */
public class PlateInfo implements Parcelable {
    public String plateName;
    public Bitmap bitmap;

    public PlateInfo() {
    }

    public PlateInfo(String plateName, Bitmap bitmap) {
        this.plateName = plateName;
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written name first, then bitmap. Both the Parcel constructor and
        // readFromParcel read in that same order, so a new field must go in the same position in
        // all three.
        dest.writeString(this.plateName);
        dest.writeParcelable(this.bitmap, flags);
    }

    public void readFromParcel(Parcel source) {
        this.plateName = source.readString();
        // Bitmap's class loader is passed so readParcelable can resolve the Bitmap type.
        this.bitmap = source.readParcelable(Bitmap.class.getClassLoader());
    }

    protected PlateInfo(Parcel in) {
        this.plateName = in.readString();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Android requires this public static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PlateInfo> CREATOR = new Parcelable.Creator<PlateInfo>() {
        @Override
        public PlateInfo createFromParcel(Parcel source) {
            return new PlateInfo(source);
        }

        @Override
        public PlateInfo[] newArray(int size) {
            return new PlateInfo[size];
        }
    };
}
