/*
 * Response type whose getData() returns its Data field directly.
 */
package com.pelrorix.module_network.Bean;

public class TrendChartBean extends BaseBean {
    Data data;

    public Data getData() {
        return data;
    }
}
