/*
 * Holds an interface version as an ASN.1 SEQUENCE of two ints, major then minor, set through
 * either the public constructor or the setters.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

@ASN1Sequence
public class TAVersion extends ASN1Encodable
{
    private int interfaceMajorVersion;

    private int interfaceMinorVersion;

    /**
     * Leaves both version numbers at their default of 0.
     */
    private TAVersion() {;}

    public TAVersion( int fromInterfaceMajorVersion, int fromInterfaceMinorVersion )
    {
        interfaceMajorVersion = fromInterfaceMajorVersion;
        interfaceMinorVersion = fromInterfaceMinorVersion;
    }

    public int getInterfaceMajorVersion()
    {
        return interfaceMajorVersion;
    }

    public int getInterfaceMinorVersion()
    {
        return interfaceMinorVersion;
    }

    public void setInterfaceMajorVersion( int fromInterfaceMajorVersion )
    {
        interfaceMajorVersion = fromInterfaceMajorVersion;
    }

    public void setInterfaceMinorVersion( int fromInterfaceMinorVersion )
    {
        interfaceMinorVersion = fromInterfaceMinorVersion;
    }

    @Override
    public String toString()
    {
        // For major 1 and minor 2 this gives TAVersion{interfaceMajorVersion=1,
        // interfaceMinorVersion=2}.
        return "TAVersion{" +
            "interfaceMajorVersion=" + interfaceMajorVersion +
            ", interfaceMinorVersion=" + interfaceMinorVersion +
            '}';
    }
}
