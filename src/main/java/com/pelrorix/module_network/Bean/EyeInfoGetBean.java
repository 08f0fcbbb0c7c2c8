package com.pelrorix.module_network.Bean;

/**
 * Response wrapper for the eye data, carried in Data's kchm, axl, diop and related fields.
 */
public class EyeInfoGetBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }
}
