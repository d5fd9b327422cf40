/*
 * Tests RestComment's private setAllowPost, called by reflection with a header map, through
 * allowPost(). The asserts show that POST counts only as a separate entry in the Allow list. A
 * combined value or a missing header gives false.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestCommentTest {

    /**
     * A new RestComment is made for each call, so no earlier result carries over.
     */
    private static boolean allowPost(Map<String, List<String>> headers) throws Exception {
        RestComment restComment = new RestComment();
        Method method = RestComment.class.getDeclaredMethod("setAllowPost", Map.class);
        method.setAccessible(true);
        method.invoke(restComment, headers);
        return restComment.allowPost();
    }

    @Test
    public void postMustBeOneWholeAllowValue() throws Exception {
        // GET and POST as separate list entries give true.
        assertTrue(allowPost(Collections.singletonMap("Allow", Arrays.asList("GET", "POST"))));
        assertFalse(allowPost(Collections.singletonMap("Allow", Collections.singletonList("GET"))));
        // A combined value is not split.
        assertFalse(allowPost(Collections.singletonMap("Allow", Collections.singletonList("GET, POST"))));
        assertFalse(allowPost(Collections.<String, List<String>>emptyMap()));
    }
}
