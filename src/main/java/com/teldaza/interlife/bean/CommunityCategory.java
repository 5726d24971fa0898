/*
 * Holds one community category with a long id, an icon, a title, a quantity and a weight. It
 * implements Parcelable so it can travel in Intents and Bundles. writeToParcel writes the five
 * fields in a fixed order, and both CREATOR and the Parcel constructor read them back in that same
 * order.
 */
package com.teldaza.interlife.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityCategory implements Parcelable{
	
		private long BoardID;
		
		private String Icon;
		
		private String Title;
		
		private int Quantity;
		
		private int Weight;

		public long getBoardID() {
			return BoardID;
		}

		public void setBoardID(long boardID) {
			BoardID = boardID;
		}

		public String getIcon() {
			return Icon;
		}

		public void setIcon(String icon) {
			Icon = icon;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public int getQuantity() {
			return Quantity;
		}

		public void setQuantity(int quantity) {
			Quantity = quantity;
		}

		public int getWeight() {
			return Weight;
		}

		public void setWeight(int weight) {
			Weight = weight;
		}

		public static Parcelable.Creator<CommunityCategory> getCreator() {
			return CREATOR;
		}

		/**
		 * The framework looks up this public static CREATOR field by name when unparceling; it
		 * rebuilds the object through the setters.
		 */
		public static final Parcelable.Creator<CommunityCategory> CREATOR = new Creator() {
			
			@Override
			public CommunityCategory[] newArray(int size) {
				return new CommunityCategory[size];
			}
			
			@Override
			public CommunityCategory createFromParcel(Parcel source) {
				CommunityCategory checkPoint = new CommunityCategory();
				checkPoint.setBoardID(source.readLong());
				checkPoint.setIcon(source.readString());
				checkPoint.setTitle(source.readString());
				checkPoint.setQuantity(source.readInt());
				checkPoint.setWeight(source.readInt());
				return checkPoint;
			}
		};

		public CommunityCategory(Parcel in) {
			readFromParcel(in);
		}

		public CommunityCategory() {

		}

		/**
		 * This repeats the read order used by CREATOR. Any field added or reordered must change
		 * writeToParcel, this method and CREATOR together, or values shift into the wrong fields.
		 */
		private void readFromParcel(Parcel in) {
			BoardID = in.readLong();
			Icon = in.readString();
			Title = in.readString();
			Quantity = in.readInt();
			Weight = in.readInt();
		}

		@Override
		public int describeContents() {
			// 0 means the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(BoardID);
			dest.writeString(Icon);
			dest.writeString(Title);
			dest.writeInt(Quantity);
			dest.writeInt(Weight);
		}
}
