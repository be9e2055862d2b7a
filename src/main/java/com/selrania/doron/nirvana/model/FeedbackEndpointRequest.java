package com.selrania.doron.nirvana.model;

import java.util.ArrayList;

/**
 * The ratings of the feedback pages, one per page, in page order.
 */
public class FeedbackEndpointRequest extends BaseModel {

    /**
     * Typed Object so pages of different classes fit in one list.
     */
    public final ArrayList<Object> ratings = new ArrayList<>();
}
