// Stands in for the default-implementation ObjectConstructors of Gson's ConstructorConstructor (anonymous classes, no public equivalent); n picks the collection or map type.
package constructors;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class DefaultConstructor implements ObjectConstructor {
    public final int n;

    public DefaultConstructor(int n) {
        this.n = n;
    }

    @Override
    public Object construct() {
        switch (n) {
            case 0: return new ConcurrentHashMap();
            case 1: return new TreeMap();
            case 2: return new LinkedHashMap();
            case 3: return new LinkedTreeMap();
            case 4: return new TreeSet();
            case 5: return new LinkedHashSet();
            case 6: return new ArrayDeque();
            case 7: return new ArrayList();
            default: return new ConcurrentSkipListMap();
        }
    }
}
