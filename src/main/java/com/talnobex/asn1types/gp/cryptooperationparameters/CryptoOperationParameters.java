/*
 * Describes one cryptographic operation as an APPLICATION 5 tagged sequence. The algorithm id and
 * operation mode are required and come first, followed by three optional parts at positions 2 to
 * 4: raw algorithm parameter bytes, an Attribute, or an AEValue. Each public constructor converts
 * the Algorithm and TEEOperationMode enums to their numeric values and fills at most one optional
 * part, leaving the others null. Setters work on the raw numbers and objects, so several optional
 * parts can be combined afterward.
 */
package com.talnobex.asn1types.gp.cryptooperationparameters;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = CryptoOperationParameters.TAG_VALUE)
public class CryptoOperationParameters extends ASN1Encodable
{
    /**
     * The class's own ASN1Tag annotation reads this value, so changing it changes the encoded tag.
     */
    public static final int TAG_VALUE       = 0x05;
    public static final int MIN_ALGO_PARAMS = 1;
    public static final int MAX_ALGO_PARAMS = 3;

    @Position(0)
    private Integer         algorithmId;
    @Position(1)
    private Integer         operationMode;
    @Position(2)
    @ASN1Optional
    private byte[]          algoParams;
    @ASN1Optional
    @Position(3)
    private Attribute       attrValue;
    @Position(4)
    @ASN1Optional
    private AEValue         aeValue;

    private CryptoOperationParameters()
    {
    }

    public CryptoOperationParameters(final Algorithm algorithm,
                                     final TEEOperationMode operationMode)
    {
        // Both enum arguments must be non-null, because getValue on null throws
        // NullPointerException.
        this.algorithmId = algorithm.getValue();
        this.operationMode = operationMode.getValue();
    }

    public CryptoOperationParameters(final Algorithm algorithm,
                                     final TEEOperationMode operationMode,
                                     final byte[] algoParams)
    {
        this.algorithmId = algorithm.getValue();
        this.operationMode = operationMode.getValue();
        // The array is stored by reference, so any later changes the caller makes to it show up in
        // the encoding.
        this.algoParams = algoParams;
    }

    public CryptoOperationParameters(final Algorithm algorithm,
                                     final TEEOperationMode operationMode,
                                     final Attribute attrValue)
    {
        this.algorithmId = algorithm.getValue();
        this.operationMode = operationMode.getValue();
        this.attrValue = attrValue;
    }

    public CryptoOperationParameters(final Algorithm algorithm,
                                     final TEEOperationMode operationMode,
                                     final AEValue aeValue)
    {
        this.algorithmId = algorithm.getValue();
        this.operationMode = operationMode.getValue();
        // With this constructor the nonce travels inside aeValue at position 4, while algoParams
        // and attrValue remain absent.
        this.aeValue = aeValue;
    }

    /**
     * @return Ae Value
     */
    public AEValue getAeValue()
    {
        return this.aeValue;
    }

    /**
     * @return Algo Params
     */
    public byte[] getAlgoParams()
    {
        return this.algoParams;
    }   
    
    /**
     * @return Algorithm ID
     */
    public Integer getAlgorithmId()
    {
        return this.algorithmId;
    }

    /**
     * @return Attr Value
     */
    public Attribute getAttrValue()
    {
        return this.attrValue;
    }

    /**
     * @return Operation Mode
     */
    public Integer getOperationMode()
    {
        return this.operationMode;
    }

    /**
     * @param aeValue
     *            Aeval Value
     */
    public void setAeValue(AEValue aeValue)
    {
        this.aeValue = aeValue;
    }

    /**
     * @param algoParams
     *            Algo Params
     */
    public void setAlgoParams(byte[] algoParams)
    {
        this.algoParams = algoParams;
    }    
    
    /**
     * @param algorithmId
     *            Algorithm ID
     */
    public void setAlgorithmId(Integer algorithmId)
    {
        // Accepts any Integer, including null, with no check against the Algorithm values.
        this.algorithmId = algorithmId;
    }

    /**
     * @param attrValue
     *            Attibute value
     */
    public void setAttrValue(Attribute attrValue)
    {
        this.attrValue = attrValue;
    }

    /**
     * @param operationMode
     *            Operation Mode
     */
    public void setOperationMode(Integer operationMode)
    {
        // Accepts any Integer, including null, with no check against the TEEOperationMode values.
        this.operationMode = operationMode;
    }

}
