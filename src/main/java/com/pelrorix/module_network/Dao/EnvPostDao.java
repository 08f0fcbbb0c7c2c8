/*
 * Bundles a long time with data, fwVersion and protocolVersion strings, all assigned once by the
 * constructor and exposed through no accessors.
 */
package com.pelrorix.module_network.Dao;

public class EnvPostDao {

    long time;
    String data;
    String fwVersion;
    String protocolVersion;

    public EnvPostDao(long time, String data, String fwVersion,String protocolVersion) {
        this.time = time;
        this.data = data;
        this.fwVersion = fwVersion;
        this.protocolVersion = protocolVersion;
    }
}
