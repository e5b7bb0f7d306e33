/*
 * Holds a gateway's version, release and build numbers, plus a package-private Type enum listing
 * gateway models.
 */
package com.quavotro.atmyhomelib.model;

public class AHGateway {
    enum Type {
        Unknown,
        AHServer,
        AHServer2,
        MH200,
        MH200N,
        F452,
        F452V,
        F453V,
        H4684,
        L4684,
        L4686,
    }

    public int version;
    public int release;
    public int build;
}
