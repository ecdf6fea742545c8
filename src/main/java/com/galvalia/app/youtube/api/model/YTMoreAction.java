package com.galvalia.app.youtube.api.model;

import java.io.Serializable;

/** The browse request behind a shelf's "see all" button. */
public class YTMoreAction implements Serializable {
    public String browseId;
    public String params;
}
