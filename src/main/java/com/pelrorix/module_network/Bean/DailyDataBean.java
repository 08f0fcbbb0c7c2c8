/*
 * Response type wrapping one Data, returned as is by getData().
 */
package com.pelrorix.module_network.Bean;

public class DailyDataBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }
}
