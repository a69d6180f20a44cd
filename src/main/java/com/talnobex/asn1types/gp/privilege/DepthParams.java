/*
 * Holds two depth values, can confer and can control, which the constructors range-check before
 * the class is encoded as an ASN.1 sequence. The two-argument constructor takes canControl as a
 * raw byte from 0 to 255. The three-argument constructor limits control depth to 0 to 127 and
 * stores the delegate flag in bit 7.
 */
package com.talnobex.asn1types.gp.privilege;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

@ASN1Sequence
public class DepthParams extends ASN1Encodable
{
    private int canConfer;
    private int canControl;

    private DepthParams()
    {
    }
    
    /**
     * @param canConfer iDepth - 7 bits can confer depth
     * @param canControl iDepth - 8 bits can control depth
     */
    public DepthParams(final int canConfer, final int canControl)
    {
        // Both bounds are inclusive: 0 and 127 pass, while 128 throws.
        if ((canConfer < 0) || (canConfer > 127))
        {
            throw new IllegalArgumentException("canConferDepth must be greater than 0 and less than 127");
        }
        if ((canControl < 0) || (canControl > 255))
        {
            throw new IllegalArgumentException("canControl must be greater than 0 and less than 255");
        }

        this.canConfer = canConfer;
        this.canControl = canControl;
    }

    /**
     * @param canConferDepth iDepth - 7 bits can confer depth
     * @param canDelegate iDepth - 1 bit (0 = no, 1 = yes)
     * @param canControlDepth iDepth - 7 bits can control depth
     */
    public DepthParams(final int canConferDepth, final int canControlDepth, final boolean canDelegate)
    {
        if ((canConferDepth < 0) || (canConferDepth > 127))
        {
            throw new IllegalArgumentException("canConferDepth must be greater than 0 and less than 127");
        }
        if ((canControlDepth < 0) || (canControlDepth > 127))
        {
            throw new IllegalArgumentException("canControlDepth must be greater than 0 and less than 127");
        }

        int finalControl;
        if (canDelegate)
        {
            // Delegation sets the top bit, so depth 5 becomes 0x80 | 5 = 133; without delegation
            // it stays 5.
            finalControl = 0x80 | canControlDepth;
        }
        else
        {
            finalControl = canControlDepth;
        }
        this.canConfer = canConferDepth;
        this.canControl = finalControl;
    }

    public int getCanConfer()
    {
        return this.canConfer;
    }

    public int getCanControl()
    {
        // Returns the combined byte, including the delegate bit when the three-argument
        // constructor set it.
        return this.canControl;
    }

    @Override
    public String toString()
    {
        return "DepthParams{" + "canControl=" + this.canControl + ", canConfer=" + this.canConfer + '}';
    }
}
