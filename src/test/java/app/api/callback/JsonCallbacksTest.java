/*
 * Tests that JsonArrayCallback and JsonObjectCallback turn JSON into Entity objects through an
 * ObjectFactory and pass them to a list or an object callback. Both callbacks append to the shared
 * received list, each success value or error in call order, so each assertion reads its result by
 * index: 0 for the first success, 1 for the null input, 2 for the error.
 */
package app.api.callback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.api.model.Entity;
import app.api.model.ObjectFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class JsonCallbacksTest {

    /**
     * The factory is given this class and builds one of these for each JSON element.
     */
    public static class Branch extends Entity {
    }

    private final List<Object> received = new ArrayList<>();

    private final ListCallback<Branch> list = new ListCallback<Branch>() {
        @Override
        public void onSuccess(List<Branch> branches) {
            received.add(branches);
        }

        @Override
        public void onError(Throwable error) {
            received.add(error);
        }
    };

    private final ObjectCallback<Branch> object = new ObjectCallback<Branch>() {
        @Override
        public void onSuccess(Branch branch) {
            received.add(branch);
        }

        @Override
        public void onError(Throwable error) {
            received.add(error);
        }
    };

    @Test
    public void anArrayBecomesEntitiesForTheListCallback() throws Exception {
        JsonArrayCallback<Branch> callback = new JsonArrayCallback<>(new ObjectFactory<>(Branch.class), list);
        // The second element is the number 5, not an object; the asserts show it still yields a
        // Branch, just without a name. The nested object comes back as a Map and the nested array
        // as a List.
        callback.onSuccess(new JSONArray("[{\"name\":\"north\",\"atm\":{\"open\":true},\"codes\":[1,2]}, 5]"));
        List<?> branches = (List<?>) received.get(0);
        assertEquals(2, branches.size());
        Branch north = (Branch) branches.get(0);
        assertEquals("north", north.get("name"));
        assertEquals(true, ((Map<?, ?>) north.get("atm")).get("open"));
        assertEquals(Arrays.asList(1, 2), north.get("codes"));
        assertNull(((Branch) branches.get(1)).get("name"));

        // A null array reaches the list callback as an empty list, not as an error.
        callback.onSuccess(null);
        assertTrue(((List<?>) received.get(1)).isEmpty());
        // onError hands on the very same Throwable, which assertSame checks by identity.
        Exception down = new Exception("down");
        callback.onError(down);
        assertSame(down, received.get(2));
    }

    @Test
    public void anObjectBecomesAnEntityForTheObjectCallback() throws Exception {
        JsonObjectCallback<Branch> callback = new JsonObjectCallback<>(new ObjectFactory<>(Branch.class), object);
        // A JSON null value reads back as a Java null from the entity.
        callback.onSuccess(new JSONObject("{\"name\":\"south\",\"closed\":null}"));
        assertEquals("south", ((Branch) received.get(0)).get("name"));
        assertNull(((Branch) received.get(0)).get("closed"));
        // Unlike the array case, a null object is passed on as null rather than as an empty
        // entity.
        callback.onSuccess(null);
        assertNull(received.get(1));
        Exception down = new Exception("down");
        callback.onError(down);
        assertSame(down, received.get(2));
    }
}
