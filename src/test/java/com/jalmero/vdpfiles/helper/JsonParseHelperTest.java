/*
 * Checks how JsonParseHelper turns each site's JSON answer into groups of download variants. Each
 * SHAPES row gives a site, an answer written with single quotes, and the groups it should produce.
 * parse swaps the quotes, runs the helper and prints what its callback receives, one string per
 * group. The YouTube row expects nothing until App.authentication activates the user, so that
 * check runs last, after the table.
 */
package com.jalmero.vdpfiles.helper;

import static org.junit.Assert.assertEquals;

import com.jalmero.vdpfiles.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The answer shapes the parser reads, by site, and what it gives for answers it can't use. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseHelperTest {

    /**
     * Two usable entries and a plain string, which the parser drops. The second entry has no
     * subname or filesize, so it comes out with an empty subname, size 0 and the no-audio flag.
     */
    private static final String SINGLE = "{'meta':{'title':'Clip','duration':'1:05'},'thumb':'http://v/t.jpg','url':["
            + "{'url':'http://v/720.mp4','name':'MP4','subname':'720','filesize':300},"
            + "{'url':'http://v/a.mp4','name':'MP4','no_audio':true},'not an entry']}";
    /**
     * The title and duration from meta, and the top-level thumb, are copied onto every variant of
     * the group.
     */
    private static final String SINGLE_PARSED = "[http://v/720.mp4|MP4|720|Clip|http://v/t.jpg|1:05|300 & "
            + "http://v/a.mp4|MP4||Clip|http://v/t.jpg|1:05|0 no audio]";

    // site, answer (' for "), groups of url|name|subname|title|thumb|duration|filesize
    private static final String[][] SHAPES = {
            {"vimeo.com", SINGLE, SINGLE_PARSED},
            {"soundcloud.com", "[{'meta':{'title':'One','duration':'3:00'},'url':[{'url':'http://s/1.mp3','name':'MP3'}]},"
                    + "{'meta':{'title':'Two','duration':'4:00'},'url':[]}]",
                    "[http://s/1.mp3|MP3||One||3:00|0, ]"},
            {"www.1tv.ru", "[{'meta':{'title':'News'},'thumb':'http://1/t.jpg','action':[{'name':'MP4','subname':'HD',"
                    + "'attr':{'data-copy':'http://1/hd.mp4'}}]},{'meta':{'title':'No action'}}]",
                    "[http://1/hd.mp4|MP4|HD|News|http://1/t.jpg||0]"},
            {"www.ntv.ru", "{'meta':{'title':'Evening','duration':'2:00'},'thumb':'//ntv/t.jpg','url':["
                    + "{'url':'http://ntv/hi.mp4','name':'MP4','subname':'hi'}]}",
                    "[http://ntv/hi.mp4|MP4|hi|Evening|http://ntv/t.jpg|2:00|0]"},
            {"www.vesti.ru", "{'meta':{'title':'Day'},'thumb':'http://ve/t.jpg','action':[{'name':'MP4','subname':'720',"
                    + "'attr':{'data-copy':'http://ve/720.mp4'}}]}",
                    "[http://ve/720.mp4|MP4|720|Day|http://ve/t.jpg||0]"},
            {"www.instagram.com", "[{'meta':{'title':'Post'},'thumb':'http://i/1.jpg','url':[{'url':'http://i/1.mp4','name':'MP4','filesize':10}]},"
                    + "{'meta':{'title':'Post'},'url':[{'url':'http://i/2.jpg','name':'JPG'}]}]",
                    "[http://i/1.mp4|MP4||Post|http://i/1.jpg||10, http://i/2.jpg|JPG||Post|||0]"},
            // answers it can't use: an unknown site, a list where one video is read, a 1tv object
            {"example.com", SINGLE, "[]"},
            {"vimeo.com", "[" + SINGLE + "]", "[]"},
            {"www.1tv.ru", SINGLE, "[]"},
            // YouTube only for an activated user
            {"www.youtube.com", SINGLE, "[]"},
    };

    private static String parse(String json, String site) {
        List<String> groups = new ArrayList<>();
        // The callback gets a list of groups. Each variant becomes its seven fields joined by |,
        // and a group's variants are joined by " & ". An empty group therefore prints as an empty
        // string, as the second SoundCloud track does.
        new JsonParseHelper(list -> list.forEach(group -> groups.add(group.stream()
                .map(o -> String.join("|", o.getUrl(), o.getName(), o.getSubname(), o.getTitle(), o.getImage(),
                        o.getDuration(), o.getFilesize() + (o.isNoAudio() ? " no audio" : "")))
                .collect(Collectors.joining(" & "))))).parseJSON(json.replace('\'', '"'), site);
        // This is read as soon as parseJSON returns, so the test expects the callback to have run
        // by then.
        return groups.toString();
    }

    @Test
    public void eachSiteShapeGivesItsGroupsOfVariants() {
        // The rows also show three more rules. A protocol-relative thumb such as //ntv/t.jpg gains
        // http:, a 1tv item with no action list gives no group, and a missing thumb stays empty.
        for (String[] shape : SHAPES) {
            assertEquals(shape[0] + " " + shape[1], shape[2], parse(shape[1], shape[0]));
        }
        App.authentication.activateUser();
        assertEquals(SINGLE_PARSED, parse(SINGLE, "www.youtube.com"));
    }
}
