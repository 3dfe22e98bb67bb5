/*
 * Holds one theme entry as listed for the store: an ID, thumbnail set, URL, description, title,
 * type and a download-in-progress flag. It can travel between Android components through
 * Parcelable or through Java serialization. It compares equal to another entry by ID alone, so
 * collections treat two entries with the same ID as one theme whatever their other fields.
 */
package com.ralsadex.applock.module.theme.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RequestThemeInfo implements Parcelable, IThemeId, Serializable {
	protected String ID;
	protected ThemeThumbnails Thumbnails;
	protected String URL;
	protected String Description;
	protected String Title;
	protected String Type;
	protected boolean isDownLoading;

	public RequestThemeInfo(){}

	public RequestThemeInfo(String id) {
		this.ID = id;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
		ID = id;
	}

	public String getUrl() {
		return URL;
	}

	public void setUrl(String url) {
		URL = url;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public ThemeThumbnails getThumbnail() {
		return Thumbnails;
	}

	public void setThumbnail(ThemeThumbnails thumbnails) {
		Thumbnails = thumbnails;
	}

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean downLoading) {
		isDownLoading = downLoading;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly; adding or reordering a field
		// in only one place misreads every later value.
		dest.writeString(this.ID);
		dest.writeParcelable(this.Thumbnails, flags);
		dest.writeString(this.URL);
		dest.writeString(this.Description);
		dest.writeString(this.Title);
		dest.writeString(this.Type);
		// A boolean is stored as one byte, 1 for true and 0 for false, and the constructor reads
		// any non-zero byte back as true.
		dest.writeByte(this.isDownLoading ? (byte) 1 : (byte) 0);
	}

	protected RequestThemeInfo(Parcel in) {
		this.ID = in.readString();
		this.Thumbnails = in.readParcelable(ThemeThumbnails.class.getClassLoader());
		this.URL = in.readString();
		this.Description = in.readString();
		this.Title = in.readString();
		this.Type = in.readString();
		this.isDownLoading = in.readByte() != 0;
	}

	public static final Parcelable.Creator<RequestThemeInfo> CREATOR = new Parcelable.Creator<RequestThemeInfo>() {
		@Override
		public RequestThemeInfo createFromParcel(Parcel source) {
			return new RequestThemeInfo(source);
		}

		@Override
		public RequestThemeInfo[] newArray(int size) {
			return new RequestThemeInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (o instanceof RequestThemeInfo) {
			return ((RequestThemeInfo) o).getId().equals(ID);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the ID, with a null ID giving 0, so entries that are
		// equal land in the same hash bucket.
		return ID != null ? ID.hashCode() : 0;
	}

}
