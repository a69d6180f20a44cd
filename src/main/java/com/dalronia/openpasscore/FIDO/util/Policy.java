/*
 * Authenticator policy holding an accepted list of lists of MatchCriteria and a flat disallowed
 * list, bound to the JSON keys sketched below. The index-based getters check against the current
 * sizes and return null or 0 for an index past the end instead of throwing, and they treat a null
 * list, which a setter or a JSON null can leave, as empty.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/*
 <code>
 {
   "accepted":[[{"MatchCriteria"}]],
   "disallowed":[{"MatchCriteria"}]
 }
 </code>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Policy {

    @JsonProperty("accepted")
    Vector<Vector<MatchCriteria>> accepted;
    @JsonProperty("disallowed")
    Vector<MatchCriteria> disallowed;

    /**
     * Both lists start empty so a fresh Policy serialises as empty arrays and the size methods
     * return 0.
     */
    public Policy() {
        accepted = new Vector<Vector<MatchCriteria>>();
        disallowed = new Vector<MatchCriteria>();
    }

    public int AcceptedStepOneSize() {
        if (accepted == null)
            return 0;

        return accepted.size();
    }

    public int DisallowedSize() {
        if (disallowed == null)
            return 0;

        return disallowed.size();
    }

    /**
     * Looks up the outer list first, then the inner element. With accepted = [[A,B],[C]], (1,0)
     * yields C while (1,1) and (2,0) yield null. A negative index is not caught, and
     * Vector.elementAt throws ArrayIndexOutOfBoundsException.
     */
    public MatchCriteria getAcceptedMatchCriteriaForStepTwo(int nstepOne, int nstepTwo) {

        int size;

        Vector<MatchCriteria> tvect = getAcceptedMatchCriteriaVectorForStepOne(nstepOne);
        if (tvect == null)
            return null;

        size = tvect.size();
        if (size < 1)
            return null;

        if (size <= nstepTwo)
            return null;

        return tvect.elementAt(nstepTwo);
    }

    public Vector<MatchCriteria> getAcceptedMatchCriteriaVectorForStepOne(int nstepOne) {
        int size = AcceptedStepOneSize();

        if (size < 1)
            return null;

        if (size <= nstepOne)
            return null;

        return accepted.elementAt(nstepOne);
    }

    public int getAcceptedStepTwoSize(int nstepOne) {
        Vector<MatchCriteria> tvect;
        int size;

        size = AcceptedStepOneSize();

        // This also covers an empty outer list: for any non-negative index, a size of 0 is <=
        // nstepOne.
        if (size <= nstepOne)
            return 0;

        tvect = accepted.elementAt(nstepOne);
        if (tvect == null)
            return 0;

        return tvect.size();
    }

    public MatchCriteria getDisallowedMatchCriteria(int ncnt) {

        int size = DisallowedSize();
        if (size < 1)
            return null;

        if (size <= ncnt)
            return null;

        return disallowed.elementAt(ncnt);
    }

    /**
     * @return the accepted
     */
    public Vector<Vector<MatchCriteria>> getAccepted() {
        return accepted;
    }

    /**
     * @return the disallowed
     */
    public Vector<MatchCriteria> getDisallowed() {
        return disallowed;
    }

    /**
     * @param accepted the accepted to set
     */
    public void setAccepted(Vector<Vector<MatchCriteria>> accepted) {
        this.accepted = accepted;
    }

    /**
     * @param disallowed the disallowed to set
     */
    public void setDisallowed(Vector<MatchCriteria> disallowed) {
        this.disallowed = disallowed;
    }

}
