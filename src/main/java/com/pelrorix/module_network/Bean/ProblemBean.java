/*
 * Describes one period with boxed start and end times and an int mode; the note lists modes 1 to
 * 4, and absent times read as null.
 */
package com.pelrorix.module_network.Bean;

import java.io.Serializable;

public class ProblemBean implements Serializable{

    /**
     * 最近30分钟默认少量、过矫、提醒时间段
     * mode   1：未离开       2：轻度过矫    3: 中度过矫    4：重度过矫
     */

    Long startTime;

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public int getMode() {
        return mode;
    }

    Long endTime;
    int mode;


}
