/*
 * Links one question to a test, with the chosen answer id, a score and a learned flag. It can also
 * carry the full QuestionVideo, so a test's question travels with its content in one parcel.
 * writeToParcel writes five ints, a byte and then the nested QuestionVideo, and the Parcel
 * constructor and readFromParcel read them back in that order.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestQuest implements Parcelable{
    private int id;
    private int testID;
    private int questionID;
    private int answer; // id cua cau tra lai
    private int score; // diem
    private boolean isLearned;

    /**
     * Held by reference: the setter stores the given object and the getter returns it, so changes
     * to its state are seen by every holder.
     */
    private QuestionVideo questionVideo;

    public TestQuest() {

    }

    public void readFromParcel(Parcel source)
    {
        id = source.readInt();
        testID = source.readInt();
        questionID = source.readInt();
        answer = source.readInt();
        score = source.readInt();
        isLearned = source.readByte()!=0;
        // readParcelable needs QuestionVideo's class loader to find its CREATOR. A null
        // questionVideo written by writeParcelable comes back as null.
        questionVideo = source.readParcelable(QuestionVideo.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(testID);
        parcel.writeInt(questionID);
        parcel.writeInt(answer);
        parcel.writeInt(score);
        parcel.writeByte((byte) (isLearned ? 1 : 0));
        // writeParcelable records the class name before the object, which lets the read side pick
        // QuestionVideo.CREATOR. flags are passed on unchanged.
        parcel.writeParcelable(questionVideo, flags);
    }

    protected TestQuest(Parcel in) {
        id = in.readInt();
        testID = in.readInt();
        questionID = in.readInt();
        answer = in.readInt();
        score = in.readInt();
        isLearned = in.readByte() != 0;
        questionVideo = in.readParcelable(QuestionVideo.class.getClassLoader());
    }

    public static final Creator<TestQuest> CREATOR = new Creator<TestQuest>() {
        @Override
        public TestQuest createFromParcel(Parcel in) {
            return new TestQuest(in);
        }

        @Override
        public TestQuest[] newArray(int size) {
            return new TestQuest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAnswer() {
        return answer;
    }

    public int getId() {
        return id;
    }

    public int getQuestionID() {
        return questionID;
    }

    public QuestionVideo getQuestionVideo() {
        return questionVideo;
    }

    public int getScore() {
        return score;
    }

    public int getTestID() {
        return testID;
    }
    public boolean isLearned() {
        return isLearned;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLearned(boolean learned) {
        isLearned = learned;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionVideo(QuestionVideo questionVideo) {
        this.questionVideo = questionVideo;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTestID(int testID) {
        this.testID = testID;
    }
}
