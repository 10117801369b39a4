package com.torsavex.addf.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A profile read from the server survives being handed between screens as a Parcelable. */
@RunWith(RobolectricTestRunner.class)
public class UserParcelTest {

    private static User roundTrip(User user) {
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void profileFromServerJsonSurvivesParcel() throws Exception {
        User user = new User(new JSONObject("{\"id\":7,\"name\":\"Ann\",\"age\":21,\"gender\":2,"
                + "\"snapchat_username\":\"ann_s\",\"is_vip\":true,\"request_username\":1,"
                + "\"tags\":[{\"name\":\"music\"}],\"photos\":[\"http://p/1.jpg\",\"http://p/2.jpg\"]}"));
        User copy = roundTrip(user);
        assertEquals(7, copy.userId);
        assertEquals("Ann", copy.name);
        assertEquals("ann_s", copy.snapchatUsername);
        assertTrue(copy.isVip);
        assertTrue(copy.requestUsername);
        assertEquals(1, copy.tags.length);
        assertArrayEquals(new String[]{"http://p/1.jpg", "http://p/2.jpg"}, copy.photos);
    }

    @Test
    public void emptyPhotoAndTagArraysReadBackAsNull() throws Exception {
        User copy = roundTrip(new User(new JSONObject("{\"id\":3,\"photos\":[],\"tags\":[]}")));
        assertNull(copy.photos);
        assertNull(copy.tags);
        assertEquals(3, copy.userId);
    }
}
