package com.zw.service.entity.carDangerous;

import java.io.Serializable;

/**
 * Element type of the statistics sources, which hand on no records of their own.
 */
public class VideoPollingDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}
