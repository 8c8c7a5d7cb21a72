/*
 * Carries a user's profile as public string and int fields and moves it between Android components
 * through a Parcel. writeToParcel flattens every field in one fixed sequence, and
 * CREATOR.createFromParcel builds a new instance by reading the fields back in exactly that
 * sequence, so the two lists must always be edited together. The class does no validation, and its
 * int fields hold whatever numbers callers assign, defaulting to 0 when unset.
 */
package com.elbelor.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	public String username;
	public String id_card;
	public String intro;
	public String my_goal; // 我的目标
	public String support_mission; // 支持使命
	public String height;
	public String weight;

	public int shape; // 体型

	public int disposition; // 性情

	public String now_address; // 目前居住地
	public String born_address; // 原籍

	public int origin; // 国籍

	public int nation; // 民族

	public int city; // 出生地-城市

	public int country; // 出身地-国家

	public int constellation; // 星座

	public int profession; // 职业

	public int education; // 学历

	public int sport; // 体育

	public int movie; // 电影

	public int music;

	public int isSmoke;

	public int isDrink;

	public int salary;

	public int isChildren;

	public int house;

	public int car;

	public int howMarital;

	public int wantChildren;

	public int houseword;

	public int pet;

	public int temper;

	@Override
	public int describeContents() {
		// Returns 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel keeps no field names, only positions, so each value is matched by its place in
		// this sequence; a null string written with writeString is read back as null.
		dest.writeString(this.username);
		dest.writeString(this.id_card);
		dest.writeString(this.intro);
		dest.writeString(this.my_goal);
		dest.writeString(this.support_mission);
		dest.writeString(this.height);
		dest.writeString(this.weight);
		// Reordering, adding or retyping any write here shifts every later read in
		// createFromParcel; for example, writing shape before weight would load a string read into
		// an int slot and misalign all fields after it.
		dest.writeInt(this.shape);
		dest.writeInt(this.disposition);
		dest.writeString(this.now_address);
		dest.writeString(this.born_address);
		dest.writeInt(this.origin);
		dest.writeInt(this.nation);
		dest.writeInt(this.city);
		dest.writeInt(this.country);
		dest.writeInt(this.constellation);
		dest.writeInt(this.profession);
		dest.writeInt(this.education);
		dest.writeInt(this.sport);
		dest.writeInt(this.movie);
		dest.writeInt(this.music);
		dest.writeInt(this.isSmoke);
		dest.writeInt(this.isDrink);
		dest.writeInt(this.salary);
		dest.writeInt(this.isChildren);
		dest.writeInt(this.house);
		dest.writeInt(this.car);
		dest.writeInt(this.howMarital);
		dest.writeInt(this.wantChildren);
		dest.writeInt(this.houseword);
		dest.writeInt(this.pet);
		dest.writeInt(this.temper);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			// Starts from the no-arg constructor, so a field missing from this read list would
			// stay null or 0 instead of raising an error.
			UserInfo ui = new UserInfo();
			ui.username = source.readString();
			ui.id_card = source.readString();
			ui.intro = source.readString();
			ui.my_goal = source.readString();
			ui.support_mission = source.readString();
			ui.height = source.readString();
			ui.weight = source.readString();
			ui.shape = source.readInt();
			ui.disposition = source.readInt();
			ui.now_address = source.readString();
			ui.born_address = source.readString();
			ui.origin = source.readInt();
			ui.nation = source.readInt();
			ui.city = source.readInt();
			ui.country = source.readInt();
			ui.constellation = source.readInt();
			ui.profession = source.readInt();
			ui.education = source.readInt();
			ui.sport = source.readInt();
			ui.movie = source.readInt();
			ui.music = source.readInt();
			ui.isSmoke = source.readInt();
			ui.isDrink = source.readInt();
			ui.salary = source.readInt();
			ui.isChildren = source.readInt();
			ui.house = source.readInt();
			ui.car = source.readInt();
			ui.howMarital = source.readInt();
			ui.wantChildren = source.readInt();
			ui.houseword = source.readInt();
			ui.pet = source.readInt();
			ui.temper = source.readInt();
			return ui;
		}

		@Override
		public UserInfo[] newArray(int size) {
			// The returned array holds only nulls; the Parcel machinery fills its slots.
			return new UserInfo[size];
		}
	};
}
