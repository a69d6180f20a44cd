package com.seltavel.cloud.serialization;

/**
 * A distinguished name as the server sends it; kept as text (JSON null gives null).
 */
public class DistinguishedNameAdapter extends StringAdapter {
}
