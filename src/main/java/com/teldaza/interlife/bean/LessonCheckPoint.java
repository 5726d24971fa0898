/*
 * Holds one checkpoint record with identifier, ordering, type, status and Translation fields, and
 * lets Android pass it between components as a Parcelable. writeToParcel writes the fields in a
 * fixed sequence. Both the CREATOR and the Parcel constructor (through readFromParcel) read them
 * back in that same sequence, so all three lists must stay in step. The Translation is carried as
 * one Java-serialized object rather than field by field, which is why Translation implements
 * Serializable.
 */
package com.teldaza.interlife.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonCheckPoint implements Parcelable {
    private String Cpid;
    private String Lid;
    /**
     * Index is a long and travels through writeLong/readLong; changing it to int on only one side
     * would shift every field read after it.
     */
    private long   Index;
    private String Name;
    private int    Type;
    private String Version;
    private int    Status;
    private String Address;
    private int    CpStatus;
    private int    UploadStatus;
    /**
     * Goes into the parcel as one serialized object, so changes to Translation that break its
     * serialized form affect reading checkpoints back.
     */
    private Translation Translation;

    public String getCpid() {
        return Cpid;
    }

    public void setCpid(String cpid) {
        Cpid = cpid;
    }

    public String getLid() {
        return Lid;
    }

    public void setLid(String lid) {
        Lid = lid;
    }

    public long getIndex() {
        return Index;
    }

    public void setIndex(long index) {
        Index = index;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public Translation getTranslation() {
        return Translation;
    }

    public void setTranslation(Translation translation) {
        Translation = translation;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which matches what is written here: only
        // strings, numbers and one serialized object.
        return 0;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getCpStatus() {
        return CpStatus;
    }

    public void setCpStatus(int cpStatus) {
        CpStatus = cpStatus;
    }

    public int getUploadStatus() {
        return UploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        UploadStatus = uploadStatus;
    }

    /**
     * Builds the instance through the no-argument constructor and setters instead of the Parcel
     * constructor, so its read sequence is a second copy of readFromParcel and must change
     * whenever writeToParcel does.
     */
    public static final Parcelable.Creator<LessonCheckPoint> CREATOR = new Parcelable.Creator() {
        @Override
        public LessonCheckPoint createFromParcel(Parcel source) {
            LessonCheckPoint lessonCp = new LessonCheckPoint();
            lessonCp.setCpid(source.readString());
            lessonCp.setLid(source.readString());
            // Name is read before Index even though Index is declared first, because reads follow
            // the write sequence, not the declaration order.
            lessonCp.setName(source.readString());
            lessonCp.setIndex(source.readLong());
            lessonCp.setType(source.readInt());
            lessonCp.setVersion(source.readString());
            lessonCp.setStatus(source.readInt());
            lessonCp.setAddress(source.readString());
            lessonCp.setCpStatus(source.readInt());
            lessonCp.setUploadStatus(source.readInt());
            // readSerializable returns a Serializable, so this cast relies on writeToParcel having
            // put a Translation in this last position.
            lessonCp.setTranslation((Translation) (source.readSerializable()));
            return lessonCp;
        }

        @Override
        public LessonCheckPoint[] newArray(int size) {
            // The Parcelable contract requires this array factory, which Android uses when it
            // unparcels arrays of checkpoints.
            return new LessonCheckPoint[size];
        }
    };

    public static Parcelable.Creator<LessonCheckPoint> getCreator() {
        return CREATOR;
    }

    /**
     * Reads straight into this object; the parcel must be positioned at the start of a record
     * written by writeToParcel.
     */
    public LessonCheckPoint(Parcel in) {
        readFromParcel(in);
    }

    public LessonCheckPoint() {
    }

    /**
     * Reads eleven values by position only; a parcel written in a different sequence fills fields
     * with the wrong values, and nothing reports which field went wrong.
     */
    private void readFromParcel(Parcel in) {
        Cpid = in.readString();
        Lid = in.readString();
        Name = in.readString();
        Index = in.readLong();
        Type = in.readInt();
        Version = in.readString();
        Status = in.readInt();
        Address = in.readString();
        CpStatus = in.readInt();
        UploadStatus = in.readInt();
        Translation = (Translation) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here is the wire contract: Cpid, Lid, Name, Index, Type, Version, Status,
        // Address, CpStatus, UploadStatus, then Translation. A new field must be added at the same
        // point in both readers, and flags is not used.
        dest.writeString(Cpid);
        dest.writeString(Lid);
        dest.writeString(Name);
        dest.writeLong(Index);
        dest.writeInt(Type);
        dest.writeString(Version);
        dest.writeInt(Status);
        dest.writeString(Address);
        dest.writeInt(CpStatus);
        dest.writeInt(UploadStatus);
        dest.writeSerializable(Translation);
    }

}
