/*
 * Round-trips QuestionVideo and QuestionCategory through a Parcel and checks every field,
 * including progress set after construction. roundTrip writes the value, rewinds the parcel, and
 * rebuilds it with the type's CREATOR.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The models cross screens in intents: every field must come back from the parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without the rewind the creator would read
        // nothing.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is built from it.
        parcel.recycle();
        return copy;
    }

    @Test
    public void questionVideoKeepsContentAndProgress() {
        // Every argument has a distinct value, so a field read back into the wrong slot shows up.
        QuestionVideo video = new QuestionVideo(7, "name", "video", 3, 3000, 1200, 1700, "desc", "img", "imgdesc", "link", "why");
        // Progress fields set after construction must survive as well.
        video.setScore(4);
        video.setTimeSelected(1300);
        video.setMarked(true);
        video.setTimeSelectedMaker(1400);
        video.setWrong(2);
        QuestionVideo copy = roundTrip(video, QuestionVideo.CREATOR);
        // validateObject compares the copy with the original, and the asserts after it name the
        // progress fields one by one.
        assertTrue(copy.validateObject(video));
        assertEquals(7, copy.getId());
        assertEquals(3, copy.getCategoryID());
        assertEquals(4, copy.getScore());
        assertEquals(1300, copy.getTimeSelected());
        assertTrue(copy.isMarked());
        assertEquals(1400, copy.getTimeSelectedMaker());
        assertEquals(2, copy.getWrong());
    }

    @Test
    public void categoryKeepsItsProgress() {
        QuestionCategory category = new QuestionCategory();
        category.setQuestionCategoryID(2);
        category.setQuestName("Ngã tư");
        category.setNumberQuest(20);
        category.setNumberPass(5);
        category.setCurrentIndex(6);
        QuestionCategory copy = roundTrip(category, QuestionCategory.CREATOR);
        assertEquals(2, copy.getQuestionCategoryID());
        assertEquals("Ngã tư", copy.getQuestName());
        assertEquals(20, copy.getNumberQuest());
        assertEquals(5, copy.getNumberPass());
        assertEquals(6, copy.getCurrentIndex());
    }
}
