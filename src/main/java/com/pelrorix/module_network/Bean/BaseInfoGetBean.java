/*
 * Response type exposing its payload as a Data object through getData().
 */
package com.pelrorix.module_network.Bean;

public class BaseInfoGetBean extends BaseBean{
    Data data;

    public Data getData() {
        return data;
    }

}
