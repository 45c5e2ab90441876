/*
 * Groups video questions into a category and deals out random, non-repeating subsets of them.
 * getRamdomQuestion draws numberQuestion distinct questions as clones, then shrinks listQuestion
 * to the ones not drawn, so repeated calls work through the pool without repeats. Only id, name,
 * desc and count go into a parcel.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class QuestionVideoCategory implements Parcelable{
    private int id;
    private String name;
    private String desc;
    private int count;
    /**
     * How many questions one getRamdomQuestion call returns. It is not parceled, so an unparceled
     * copy has 0 here and an empty listQuestion.
     */
    private int numberQuestion;
    private ArrayList<QuestionVideo> listQuestion = new ArrayList<>();

    public QuestionVideoCategory(int id, String name, String desc, int count) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.count = count;

    }

    /**
     * The pool must be non-empty, since Random.nextInt throws on a bound of 0, and it must hold at
     * least numberQuestion distinct ids. A numberQuestion of 0 returns an empty list and leaves
     * the pool as it is. Example: with ids 1 to 5 and numberQuestion 2, a draw of id 4 then 1 is
     * kept, any repeat is drawn again, and the pool becomes 2, 3, 5.
     */
    public  ArrayList<QuestionVideo> getRamdomQuestion(){
        //Tạo ra mảng được chọn
        ArrayList<QuestionVideo> drawn = new ArrayList<>();

        Random random = new Random();

        while (drawn.size()<numberQuestion){

            //Tạo random
            int index = random.nextInt(listQuestion.size());
            boolean exist = false;

            for (QuestionVideo drawnQuestion:drawn){
                if(drawnQuestion.getId()==listQuestion.get(index).getId()){
                    exist = true;
                }
            }

            if(!exist){
                drawn.add((QuestionVideo) listQuestion.get(index).clone());
            }
        }

        //Đổi mảng lần sau
        ArrayList<QuestionVideo> newList = new ArrayList<>();

        // Removal goes by id, so every pool entry sharing an id with a drawn question leaves the
        // pool, not just the object that was drawn.
        for (QuestionVideo question:listQuestion){
            boolean exist = false;

            for (QuestionVideo drawnQuestion:drawn){
                if(question.getId()==drawnQuestion.getId()){
                    exist=true;
                }
            }
            if(!exist){
                newList.add(question);
            }
        }

        // The list is replaced rather than edited, so a list obtained earlier from getListQuestion
        // still holds the full, unchanged set.
        listQuestion = newList;

        return  drawn;

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeInt(count);
    }

    public QuestionVideoCategory() {
    }

    protected QuestionVideoCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        desc = in.readString();
        count = in.readInt();
    }

    public static final Creator<QuestionVideoCategory> CREATOR = new Creator<QuestionVideoCategory>() {
        @Override
        public QuestionVideoCategory createFromParcel(Parcel in) {
            return new QuestionVideoCategory(in);
        }

        @Override
        public QuestionVideoCategory[] newArray(int size) {
            return new QuestionVideoCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public ArrayList<QuestionVideo> getListQuestion() {
        return listQuestion;
    }

    public String getName() {
        return name;
    }

    public int getNumberQuestion() {
        return numberQuestion;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListQuestion(ArrayList<QuestionVideo> listQuestion) {
        this.listQuestion = listQuestion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberQuestion(int numberQuestion) {
        this.numberQuestion = numberQuestion;
    }
}
