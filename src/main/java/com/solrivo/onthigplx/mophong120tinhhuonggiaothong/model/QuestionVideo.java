/*
 * Describes one simulation video question and carries it, together with the user's answering
 * state, between Android components. writeToParcel, readFromParcel and the Parcel constructor
 * share one order of eighteen values, so a new field must go into the same position in all three.
 * clone gives a copy whose state fields are its own, so a drawn question can be scored without
 * changing the pool object it came from. validateObject compares only content fields and leaves
 * out id, category and user state.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One simulation question video. It holds fixed content fields plus per-user state (score,
 * selection counters, marked flag, wrong count), and all of these travel in the parcel.
 */
public class QuestionVideo implements Parcelable, Cloneable {

    /**
     * Content fields: the twelve-argument constructor sets these, and validateObject compares all
     * of them except id and categoryID.
     */
    private int id;
    private String name;
    private String videoName;
    private int categoryID;
    private int total_length;
    private int begin_pos;
    private int end_pos;
    private String description;
    private String image;
    private String imageDescription;
    private String videoLink;
    private String explantion;

    private int score;
    private int timeSelected;

    private int timeSelectedWrong;//số lần chọn sai
    private int timeSelectedMaker;//số lần đã chọn
    private boolean marked;//Đã đánh dấu
    private int wrong;//ID câu trả lời sai


    public QuestionVideo() {

    }

    /**
     * Shallow copy through Object.clone, so String fields are shared between copies, and the
     * per-user state is the copy's own.
     */
    @Override
    public Object clone(){
        // QuestionVideo implements Cloneable, so super.clone does not throw here. The catch only
        // satisfies the checked exception, and its fallback would hand back this same instance
        // instead of a copy.
        try{
            return super.clone();
        }catch(CloneNotSupportedException ex){
            ex.printStackTrace();
            return this;
        }
    }

    /**
     * Refills an existing instance. The read order must stay identical to writeToParcel, because a
     * Parcel carries no field names.
     */
    public void readFromParcel(Parcel source)
    {
        id = source.readInt();
        name = source.readString();
        videoName= source.readString();
        categoryID=source.readInt();
        total_length = source.readInt();
        begin_pos = source.readInt();
        end_pos = source.readInt();
        description = source.readString();
        score = source.readInt();
        timeSelected = source.readInt();
        image =source.readString();
        imageDescription=source.readString();
        // The boolean travels as a single byte: writeToParcel writes 1 or 0, and any nonzero byte
        // reads as true.
        marked = source.readByte()!=0;
        timeSelectedMaker=source.readInt();
        timeSelectedWrong=source.readInt();
        wrong=source.readInt();
        videoLink=source.readString();
        explantion=source.readString();

    }

    /**
     * Returns true when both questions have the same ten text and timing fields, while id,
     * categoryID, score, counters, marked and wrong are ignored, so two questions with different
     * ids but identical content count as equal. Strings are compared by calling equals on this
     * object's fields, so those must be non-null; a null field in the argument simply gives false.
     */
    public boolean validateObject(QuestionVideo questionVideo){

        return name.equals(questionVideo.name)&&videoName.equals(questionVideo.videoName)
                &&total_length==questionVideo.total_length
                &&begin_pos==questionVideo.begin_pos
                &&end_pos==questionVideo.end_pos
                &&description.equals(questionVideo.description)
                &&image.equals(questionVideo.image)
                &&imageDescription.equals(questionVideo.imageDescription)
                &&videoLink.equals(questionVideo.videoLink)
                &&explantion.equals(questionVideo.explantion);
    }

    /**
     * Content and state fields are interleaved in the order the reading methods expect: int, two
     * Strings, four ints, String, two ints, two Strings, a byte, three ints, two Strings.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(videoName);
        parcel.writeInt(categoryID);
        parcel.writeInt(total_length);
        parcel.writeInt(begin_pos);
        parcel.writeInt(end_pos);
        parcel.writeString(description);
        parcel.writeInt(score);
        parcel.writeInt(timeSelected);
        parcel.writeString(image);
        parcel.writeString(imageDescription);
        parcel.writeByte((byte) (marked ? 1 : 0));
        parcel.writeInt(timeSelectedMaker);
        parcel.writeInt(timeSelectedWrong);
        parcel.writeInt(wrong);
        parcel.writeString(videoLink);
        parcel.writeString(explantion);
    }

    /**
     * Sets the twelve content fields only. score, timeSelected, the selection counters, marked and
     * wrong keep Java defaults (0 and false) until setters or a parcel fill them.
     */
    public QuestionVideo(int id, String name, String videoName, int categoryID, int total_length, int begin_pos, int end_pos, String description, String image, String imageDescription, String videoLink, String explantion) {
        this.id = id;
        this.name = name;
        this.videoName = videoName;
        this.categoryID = categoryID;
        this.total_length = total_length;
        this.begin_pos = begin_pos;
        this.end_pos = end_pos;
        this.description = description;
        this.image = image;
        this.imageDescription = imageDescription;
        this.videoLink = videoLink;
        this.explantion = explantion;
    }

    /**
     * Used by CREATOR, and it repeats readFromParcel's sequence field for field, so the two must
     * be edited together.
     */
    protected QuestionVideo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        videoName = in.readString();
        categoryID = in.readInt();
        total_length = in.readInt();
        begin_pos = in.readInt();
        end_pos = in.readInt();
        description = in.readString();
        score = in.readInt();
        timeSelected = in.readInt();
        image = in.readString();
        imageDescription = in.readString();
        marked = in.readByte() != 0;
        timeSelectedMaker = in.readInt();
        timeSelectedWrong = in.readInt();
        wrong = in.readInt();
        videoLink = in.readString();
        explantion = in.readString();
    }

    /**
     * Lets the framework, including TestQuest's readParcelable call, rebuild QuestionVideo objects
     * from a parcel.
     */
    public static final Creator<QuestionVideo> CREATOR = new Creator<QuestionVideo>() {
        @Override
        public QuestionVideo createFromParcel(Parcel in) {
            return new QuestionVideo(in);
        }

        @Override
        public QuestionVideo[] newArray(int size) {
            return new QuestionVideo[size];
        }
    };

    /**
     * Zero means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBegin_pos() {
        return begin_pos;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getDescription() {
        return description;
    }

    public int getEnd_pos() {
        return end_pos;
    }

    public String getExplantion() {
        return explantion;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getTimeSelected() {
        return timeSelected;
    }

    public int getTimeSelectedMaker() {
        return timeSelectedMaker;
    }

    public int getTimeSelectedWrong() {
        return timeSelectedWrong;
    }

    public int getTotal_length() {
        return total_length;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setBegin_pos(int begin_pos) {
        this.begin_pos = begin_pos;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_pos(int end_pos) {
        this.end_pos = end_pos;
    }

    public void setExplantion(String explantion) {
        this.explantion = explantion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTimeSelected(int timeSelected) {
        this.timeSelected = timeSelected;
    }

    public void setTimeSelectedMaker(int timeSelectedMaker) {
        this.timeSelectedMaker = timeSelectedMaker;
    }

    public void setTimeSelectedWrong(int timeSelectedWrong) {
        this.timeSelectedWrong = timeSelectedWrong;
    }

    public void setTotal_length(int total_length) {
        this.total_length = total_length;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }
}
