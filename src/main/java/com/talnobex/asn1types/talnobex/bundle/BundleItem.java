/*
 * Represents an ASN.1 CHOICE between an explicit null marker and an octet string. Callers can
 * build instances only through the bundleItem factories, because both subclass constructors are
 * private. The factories pick the subclass by whether bytes were given, and callers read the
 * content back through getOctets.
 */
package com.talnobex.asn1types.talnobex.bundle;

import com.velvefen.pcd.util.asn1.ASN1Choice;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Type;

import java.util.Arrays;

@ASN1Choice
public abstract class BundleItem extends ASN1Encodable
{

    @ASN1Type
    public static class BundleNull extends BundleItem
    {
        private ASN1NULL notInBundle = new ASN1NULL();

        private BundleNull( ) {;}

        @Override
        public byte[] getOctets()
        {
            return null;
        }
    }

    @ASN1Type
    public static class BundleOctets extends BundleItem
    {
        private byte[] octets = null;

        private BundleOctets( ) {;}

        private BundleOctets( byte[] fromOctets )
        {
            octets = fromOctets;
        }

        @Override
        public byte[] getOctets()
        {
            return octets;
        }
    }

    public static BundleItem bundleItem()
    {
        return bundleItem(null);
    }

    /**
     * Helper routine to generate the correct BundleItem.
     * @param fromOctets The data to represent, or null if none.
     * @return A new BundleItem, either BundleNull or BundleOctets
     */
    public static BundleItem bundleItem( byte[] fromOctets )
    {
        // A null array gives a BundleNull; anything else, including an empty array, gives a
        // BundleOctets holding that same array.
        return ( fromOctets == null ) ? new BundleNull() : new BundleOctets( fromOctets );
    }

    /**
     * @return The encapsulated octets, or null if not present.
     */
    public abstract byte[] getOctets() ;

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BundleItem that = (BundleItem) o;
        // The classes must match first, so a BundleNull never equals a BundleOctets; two
        // BundleNull objects are equal because Arrays.equals treats two nulls as equal.
        return Arrays.equals(getOctets(), that.getOctets());
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode of null is 0, so every BundleNull hashes to 0.
        return Arrays.hashCode(getOctets());
    }
}
