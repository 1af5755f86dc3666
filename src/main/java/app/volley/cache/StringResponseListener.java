package app.volley.cache;

import c.b.b.p;

/**
 * Holds the owning VolleyRequestHelper and declares no callback body of its own.
 */
public class StringResponseListener implements p.b_2<String> {
    public final VolleyRequestHelper owner;

    public StringResponseListener(VolleyRequestHelper owner) {
        this.owner = owner;
    }

}
