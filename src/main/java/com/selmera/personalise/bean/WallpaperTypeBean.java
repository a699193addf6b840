/*
 * Carries one wallpaper category's id, name and English name, built from JSON or through setters,
 * and passed between components as a Parcelable.
 */
package com.selmera.personalise.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WallpaperTypeBean implements Parcelable {

    private String Id = null;
    private String Name = null;
    private String EnName = null;

    public WallpaperTypeBean() {
    }

    /**
     * A missing key is caught and logged: fields read before it keep their values and later ones
     * stay null, so "id" present but "name" absent leaves both names null.
     */
    public WallpaperTypeBean(JSONObject json) {
        if (json != null) {
            try {
                Id = json.getString("id");
                Name = json.getString("name");
                EnName = json.getString("ename");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must read in the same order writeToParcel writes: Id, Name, EnName.
     */
    protected WallpaperTypeBean(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        EnName = in.readString();
    }

    public static final Creator<WallpaperTypeBean> CREATOR = new Creator<WallpaperTypeBean>() {
        @Override
        public WallpaperTypeBean createFromParcel(Parcel source) {
            return new WallpaperTypeBean(source);
        }

        @Override
        public WallpaperTypeBean[] newArray(int size) {
            return new WallpaperTypeBean[size];
        }
    };

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setEnName(String enName) {
        EnName = enName;
    }

    public String getId() {
        return Id;
    }

    public String getEnName() {
        return EnName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the contract with the Parcel constructor; a new field has to go in the
        // same place in both.
        parcel.writeString(Id);
        parcel.writeString(Name);
        parcel.writeString(EnName);
    }

    @Override
    public String toString() {
        return "WallpaperTypeBean{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", EnName='" + EnName + '\'' +
                '}';
    }
}
