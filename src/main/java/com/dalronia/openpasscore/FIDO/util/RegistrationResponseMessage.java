/*
 * Wraps a list of RegistrationResponse objects for sending. getFidoMessage serializes the list,
 * leaving out null fields, and returns null if the list is null or serialization fails. getObject
 * gives the most recently added entry, or null when there is none.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Vector;

public class RegistrationResponseMessage {
    @JsonProperty("registrationresponse")
    Vector<RegistrationResponse>  registrationresponse = null;

    public RegistrationResponseMessage(){
        registrationresponse = new Vector<>();
    }

    public String getFidoMessage(){
        ObjectMapper mapper = new ObjectMapper();
        // mapper : null 값 포함하지 않음
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        if(registrationresponse == null)
            return null;

        String jsonStr = null;
        try {
            // Writes the vector itself, so the output is a bare JSON array such as
            // [{"header":...}] rather than an object keyed "registrationresponse".
            jsonStr = mapper.writeValueAsString(registrationresponse);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    public RegistrationResponse getObject(){
        if(registrationresponse == null)
            return null;
        int size = registrationresponse.size();
        // Returns the last element, so after addObject(a) then addObject(b), b is returned.
        if( size > 0 )
            return registrationresponse.elementAt(size-1);
        else
            return null;
    }

    public void addObject(RegistrationResponse regRe){
        registrationresponse.add(regRe);
    }

    public Vector<RegistrationResponse> getRegistrationresponse() {
        return registrationresponse;
    }

    public void setRegistrationresponse(Vector<RegistrationResponse> registrationresponse) {
        this.registrationresponse = registrationresponse;
    }
}
