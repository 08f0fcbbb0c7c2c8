package com.pelrorix.module_network.Bean;

/**
 * Response wrapper for the home screen's day, carried in the shared Data type.
 */
public class HomeDataGetBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }
}
