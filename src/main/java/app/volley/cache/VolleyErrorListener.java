package app.volley.cache;

import c.b.b.p;

/**
 * Holds the owning VolleyRequestHelper and declares no callback body of its own.
 */
public class VolleyErrorListener implements p.a_2 {
    public final VolleyRequestHelper owner;

    public VolleyErrorListener(VolleyRequestHelper owner) {
        this.owner = owner;
    }

}
