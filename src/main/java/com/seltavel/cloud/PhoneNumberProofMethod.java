package com.seltavel.cloud;

/** How the user proves the phone number: on this phone (Mobile) or from a PC. */
public enum PhoneNumberProofMethod {
    /**
     * Only Mobile proofs carry a recipient and a retry; Pc proofs have neither.
     */
    Mobile,
    Pc
}
