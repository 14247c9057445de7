/*
 * Holds an observation number and an optional exposure number, both fixed at construction; the
 * one-argument form leaves expno null. ServerRequest reads them by name for product queries and as
 * a path for file requests.
 */
package model.vector;

import java.io.Serializable;

/**
 * The keys of an observation: its observation number and, for XMM, the exposure number.
 */
public class ObsKeys implements Serializable {

    private final String obsno;
    private final String expno;

    public ObsKeys(String obsno) {
        this(obsno, null);
    }

    public ObsKeys(String obsno, String expno) {
        this.obsno = obsno;
        this.expno = expno;
    }

    /**
     * The value of the key named "obsno" or "expno"; null for any other name or a key not given.
     */
    public Object getFieldValue(String name) {
        if ("obsno".equals(name)) return obsno;
        if ("expno".equals(name)) return expno;
        return null;
    }

    /**
     * The keys as the archive is asked for them: each followed by "/", e.g. "0112233/" or
     * "0112233/3/".
     */
    public String getFormattedValue() {
        // With no exposure number only the observation part and its slash are produced.
        return obsno + "/" + (expno == null ? "" : expno + "/");
    }
}
