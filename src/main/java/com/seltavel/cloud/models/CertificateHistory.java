/*
 * A read-only record of one certificate history entry: the action, customer name, date, connect
 * device, service name and subject DN. Each field is paired with a field name and a value adapter
 * for the serialization layer, and Lombok generates getters only.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.DistinguishedNameAdapter;
import com.seltavel.cloud.serialization.StringAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Date;

import lombok.Getter;

@Getter
public class CertificateHistory {
    @ValueAdapter(StringAdapter.class)
    @FieldName("action")
    private String action;

    @ValueAdapter(StringAdapter.class)
    @FieldName("customer_name")
    private String customerName;

    @ValueAdapter(DateAdapter.class)
    @FieldName("date")
    private Date date;

    @ValueAdapter(StringAdapter.class)
    @FieldName("connect_device")
    private String device;

    @ValueAdapter(StringAdapter.class)
    @FieldName("service_name")
    private String serviceName;

    @ValueAdapter(DistinguishedNameAdapter.class)
    @FieldName("subject_dn")
    private String subjectDn;
}
