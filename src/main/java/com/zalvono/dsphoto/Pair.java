package com.zalvono.dsphoto;

import java.io.Serializable;

/**
 * Two values held together. Unlike android.util.Pair it is Serializable, so a list of pairs can be
 * put into an Intent (UploadItemSelectActivity passes its "id_list" this way); both values must
 * then be Serializable too.
 */
public class Pair<F, S> implements Serializable {
    private static final long serialVersionUID = 1L;

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return equal(p.first, first) && equal(p.second, second);
    }

    private static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
