/*
 * Holds one question category's fields (an id, two text fields, four counters and an image name)
 * and moves them between Android components as a Parcelable. writeToParcel puts the eight fields
 * into the parcel in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order, and so does readFromParcel, which refills an existing instance. The
 * remaining methods are plain getters and setters with no checks.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionCategory implements Parcelable{
    private int questionCategoryID;
    private String questDes;
    private String questName;
    private int numberQuest;
    private int totalScore;
    private int numberPass;
    private int currentIndex;
    private String nameImage;

    public QuestionCategory() {
    }

    /**
     * Refills this instance in place from a parcel positioned at data written by writeToParcel.
     * Parcel reads go by position, so reordering a line here or there without the other shifts
     * every later field into the wrong slot.
     */
    public void readFromParcel(Parcel source)
    {
        questionCategoryID = source.readInt();
        questDes= source.readString();
        questName = source.readString();
        numberQuest=source.readInt();
        totalScore = source.readInt();
        numberPass = source.readInt();
        currentIndex = source.readInt();
        nameImage = source.readString();

    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(questionCategoryID);
        parcel.writeString(questDes);
        parcel.writeString(questName);
        parcel.writeInt(numberQuest);
        parcel.writeInt(totalScore);
        parcel.writeInt(numberPass);
        parcel.writeInt(currentIndex);
        parcel.writeString(nameImage);
    }

    /**
     * Same read sequence as readFromParcel (int, String, String, four ints, String), and both must
     * change together with writeToParcel.
     */
    protected QuestionCategory(Parcel in) {
        questionCategoryID = in.readInt();
        questDes = in.readString();
        questName = in.readString();
        numberQuest = in.readInt();
        totalScore = in.readInt();
        numberPass = in.readInt();
        currentIndex = in.readInt();
        nameImage = in.readString();
    }

    /**
     * Used by the Android framework to rebuild single instances and arrays of this type when a
     * parcel is unpacked.
     */
    public static final Creator<QuestionCategory> CREATOR = new Creator<QuestionCategory>() {
        @Override
        public QuestionCategory createFromParcel(Parcel in) {
            return new QuestionCategory(in);
        }

        @Override
        public QuestionCategory[] newArray(int size) {
            return new QuestionCategory[size];
        }
    };

    /**
     * Zero means no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getNameImage() {
        return nameImage;
    }

    public int getNumberPass() {
        return numberPass;
    }

    public int getNumberQuest() {
        return numberQuest;
    }

    public String getQuestDes() {
        return questDes;
    }

    public String getQuestName() {
        return questName;
    }

    public int getQuestionCategoryID() {
        return questionCategoryID;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setNameImage(String nameImage) {
        this.nameImage = nameImage;
    }

    public void setNumberPass(int numberPass) {
        this.numberPass = numberPass;
    }

    public void setNumberQuest(int numberQuest) {
        this.numberQuest = numberQuest;
    }

    public void setQuestDes(String questDes) {
        this.questDes = questDes;
    }

    public void setQuestName(String questName) {
        this.questName = questName;
    }

    public void setQuestionCategoryID(int questionCategoryID) {
        this.questionCategoryID = questionCategoryID;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
