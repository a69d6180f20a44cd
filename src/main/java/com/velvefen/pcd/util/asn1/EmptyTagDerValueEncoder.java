/*
 * Supplies the DEREncoder value encoder for EmptyTag. When neither the caller nor the class
 * supplies a tag, processObject takes the tag from the EmptyTag, and the constructed flag always
 * comes from it. The value is always zero bytes long, so a constructed CONTEXT 0 tag, for example,
 * yields 0xA0 0x00.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

class EmptyTagDerValueEncoder {

    static final DEREncoder.DERValueEncoder DER_ENCODER =
            new DEREncoder.DERValueEncoder() {

                // Guards the casts below by throwing IllegalArgumentException for anything that is
                // not an EmptyTag.
                private void isExpectedType(Object object) {
                    if (!(object instanceof EmptyTag)) {
                        throw new IllegalArgumentException("the object should be an instance"
                                + " of " + EmptyTag.class.getName() + " but is "
                                + object.getClass().getName());
                    }
                }

                @Override
                public ASN1TagValue getTag(Object object) {
                    isExpectedType(object);
                    EmptyTag emptyTag = (EmptyTag) object;
                    return emptyTag.getTag();
                }

                @Override
                public boolean isConstructed(Object object) {
                    isExpectedType(object);
                    EmptyTag emptyTag = (EmptyTag) object;
                    return emptyTag.isConstructed();
                }

                // A zero length makes writeLength emit a single 0x00 and writeValue emit nothing,
                // which keeps the two in agreement.
                @Override
                public int getValueLength(Object recipe) {
                    return 0;
                }

                @Override
                public void writeValue(DEREncoder enc, Object recipe) throws IOException {
                }
            };

    public EmptyTagDerValueEncoder() {
    }

    public static byte[] readBERAsByteArray(BERDecoder decoder) throws IOException {
        throw new UnsupportedOperationException("not supported yet");
    }
}
