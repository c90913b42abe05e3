/*
 * Checks how DetailedWebTourOrPoi.transform builds a DetailedTourOrPoi from lenient Gson JSON with
 * unquoted names and single quotes. The position source and the sub-objects depend on
 * frontendtype: tour, poi or offer. Media lists reduce to one audio and one video URL.
 */
package de.mirorix.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class DetailedWebTourOrPoiTest {

    private static DetailedTourOrPoi transform(String json) {
        // Gson fills DetailedWebTourOrPoi by its field names, and transform converts the result to
        // the app's object.
        return new Gson().fromJson(json, DetailedWebTourOrPoi.class).transform();
    }

    @Test
    public void toursTakeTheStartingPointAndOtherTypesTheGeometry() {
        DetailedTourOrPoi tour = transform("{id:'1',title:'T',frontendtype:'tour',geometry:'11.0,47.0 11.1,47.1',"
                + "startingPoint:{lat:47.5,lon:11.25},length:4200,time:{min:75},elevation:{ascent:300,descent:280},relatedOOI:['7']}");
        // A tour takes its starting point, 47.5 and 11.25, and not the first geometry pair,
        // 11.0,47.0.
        assertEquals(47.5, tour.getLatitude(), 0);
        assertEquals(11.25, tour.getLongitude(), 0);
        assertEquals(4200, tour.getLength(), 0);
        assertEquals(75, tour.getTime());
        assertEquals(300, tour.getAscent());
        assertNotNull(tour.getMountaineering());
        assertEquals("7", tour.getRelatedObjects().get(0).getId());

        DetailedTourOrPoi poi = transform("{id:'2',title:'P',frontendtype:'poi',geometry:'11.25,47.5',startingPoint:{lat:1,lon:2}}");
        // A poi ignores startingPoint (1, 2) and reads geometry "11.25,47.5" as longitude then
        // latitude.
        assertEquals(47.5, poi.getLatitude(), 0);
        assertEquals(11.25, poi.getLongitude(), 0);
        assertNull(poi.getMountaineering());
        assertNull(poi.getOffer());

        DetailedTourOrPoi offer = transform("{id:'3',title:'O',frontendtype:'offer',offererName:'Hof'}");
        assertNotNull(offer.getOffer());
        // An offer without geometry or starting point keeps latitude 0.
        assertEquals(0, offer.getLatitude(), 0);
    }

    @Test
    public void mediaTakesTheFirstAudioAndVideoAndEmptyListsNone() {
        DetailedTourOrPoi poi = transform("{id:'4',title:'P',frontendtype:'poi',media:{audio:[{url:'a.wav'}],video:[]}}");
        // The first audio entry's url is used, and an empty video list gives null.
        assertEquals("a.wav", poi.getAudio());
        assertNull(poi.getVideo());
        assertNull(transform("{id:'5',title:'P',frontendtype:'poi',media:{audio:[],video:[{url:'v.mp4'}]}}").getAudio());
    }
}
