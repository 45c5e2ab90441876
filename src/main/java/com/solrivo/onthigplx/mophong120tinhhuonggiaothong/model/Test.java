/*
 * Holds one practice test's progress fields (id, current question, total score, finished flag,
 * name and question count) and passes them between Android components as a Parcelable.
 * writeToParcel writes three ints, a byte for the finished flag, a String and an int. The Parcel
 * constructor and readFromParcel read them back in that same order.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Test implements Parcelable {
    private boolean isFinish;
    private int idTest;
    private int currentQuest;
    private int totalScore;
    private String testName;
    private int countQuestion;

    public Test() {

    }

    public void readFromParcel(Parcel source)
    {
       idTest = source.readInt();
        currentQuest= source.readInt();
        totalScore = source.readInt();
        // Any nonzero byte reads as finished, and writeToParcel writes 1 or 0.
        isFinish = source.readByte()!=0;
        testName = source.readString();
        countQuestion= source.readInt();

    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(idTest);
        parcel.writeInt(currentQuest);
        parcel.writeInt(totalScore);
        parcel.writeByte((byte) (isFinish ? 1 : 0));
        parcel.writeString(testName);
        parcel.writeInt(countQuestion);
    }

    protected Test(Parcel in) {
        idTest = in.readInt();
        currentQuest = in.readInt();
        totalScore = in.readInt();
        isFinish = in.readByte() != 0;
        testName = in.readString();
        countQuestion = in.readInt();
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCountQuestion() {
        return countQuestion;
    }

    public int getCurrentQuest() {
        return currentQuest;
    }

    public int getIdTest() {
        return idTest;
    }

    /**
     * Builds the label from idTest with a fixed Vietnamese prefix and ignores the testName field,
     * which setTestName and the parcel still carry. For idTest 3 it returns "Bài thi thử 3".
     */
    public String getTestName() {
        return "Bài thi thử "+getIdTest();
    }

    public int getTotalScore() {
        return totalScore;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setCountQuestion(int countQuestion) {
        this.countQuestion = countQuestion;
    }

    public void setCurrentQuest(int currentQuest) {
        this.currentQuest = currentQuest;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setIdTest(int idTest) {
        this.idTest = idTest;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
