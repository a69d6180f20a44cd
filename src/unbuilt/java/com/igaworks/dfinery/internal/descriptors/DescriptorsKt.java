/*
 * Maps built-in value types to their serializers: every function returns the INSTANCE field of one
 * serializer class. The scalar, string, unit, uuid and duration variants take a companion or
 * marker argument whose only role is to choose the overload by its type; the result never depends
 * on it. The array variants take no argument because their names already pick the serializer.
 */
package com.igaworks.dfinery.internal.descriptors;

import com.igaworks.dfinery.internal.lang.UByte;
import com.igaworks.dfinery.internal.lang.UInt;
import com.igaworks.dfinery.internal.lang.ULong;
import com.igaworks.dfinery.internal.lang.UShort;
import com.igaworks.dfinery.internal.lang.Unit;
import com.igaworks.dfinery.internal.runtime.BooleanCompanionObject;
import com.igaworks.dfinery.internal.runtime.ByteCompanionObject;
import com.igaworks.dfinery.internal.runtime.CharCompanionObject;
import com.igaworks.dfinery.internal.runtime.DoubleCompanionObject;
import com.igaworks.dfinery.internal.runtime.FloatCompanionObject;
import com.igaworks.dfinery.internal.runtime.IntCompanionObject;
import com.igaworks.dfinery.internal.runtime.LongCompanionObject;
import com.igaworks.dfinery.internal.runtime.ShortCompanionObject;
import com.igaworks.dfinery.internal.runtime.StringCompanionObject;
import com.igaworks.dfinery.internal.serialization.KSerializer;
import com.igaworks.dfinery.internal.serializers.BooleanArraySerializer;
import com.igaworks.dfinery.internal.serializers.BooleanSerializer;
import com.igaworks.dfinery.internal.serializers.ByteArraySerializer;
import com.igaworks.dfinery.internal.serializers.ByteSerializer;
import com.igaworks.dfinery.internal.serializers.CharArraySerializer;
import com.igaworks.dfinery.internal.serializers.CharSerializer;
import com.igaworks.dfinery.internal.serializers.DoubleArraySerializer;
import com.igaworks.dfinery.internal.serializers.DoubleSerializer;
import com.igaworks.dfinery.internal.serializers.DurationSerializer;
import com.igaworks.dfinery.internal.serializers.FloatArraySerializer;
import com.igaworks.dfinery.internal.serializers.FloatSerializer;
import com.igaworks.dfinery.internal.serializers.IntArraySerializer;
import com.igaworks.dfinery.internal.serializers.IntSerializer;
import com.igaworks.dfinery.internal.serializers.LongArraySerializer;
import com.igaworks.dfinery.internal.serializers.LongSerializer;
import com.igaworks.dfinery.internal.serializers.NothingSerializer;
import com.igaworks.dfinery.internal.serializers.ShortArraySerializer;
import com.igaworks.dfinery.internal.serializers.ShortSerializer;
import com.igaworks.dfinery.internal.serializers.StringSerializer;
import com.igaworks.dfinery.internal.serializers.UByteArraySerializer;
import com.igaworks.dfinery.internal.serializers.UByteSerializer;
import com.igaworks.dfinery.internal.serializers.UIntArraySerializer;
import com.igaworks.dfinery.internal.serializers.UIntSerializer;
import com.igaworks.dfinery.internal.serializers.ULongArraySerializer;
import com.igaworks.dfinery.internal.serializers.ULongSerializer;
import com.igaworks.dfinery.internal.serializers.UShortArraySerializer;
import com.igaworks.dfinery.internal.serializers.UShortSerializer;
import com.igaworks.dfinery.internal.serializers.UnitSerializer;
import com.igaworks.dfinery.internal.serializers.UuidSerializer;
import com.igaworks.dfinery.internal.time.Duration;

import kotlin.uuid.Uuid;

public abstract class DescriptorsKt {
    public static final KSerializer uShortSerializer(UShort.Companion companion) {
        return UShortSerializer.INSTANCE;
    }

    /**
     * Takes the Unit object itself rather than a companion; as with the others the argument only
     * selects the overload.
     */
    public static final KSerializer unitSerializer(Unit unit) {
        return UnitSerializer.INSTANCE;
    }

    /**
     * Uuid is kotlin.uuid.Uuid, the only selector type here taken straight from the Kotlin library
     * rather than from this package.
     */
    public static final KSerializer uuidSerializer(Uuid.Companion companion) {
        return UuidSerializer.INSTANCE;
    }

    /**
     * The array serializers through uShortArraySerializer take no argument, since each name alone
     * fixes which INSTANCE is returned.
     */
    public static final KSerializer booleanArraySerializer() {
        return BooleanArraySerializer.INSTANCE;
    }

    public static final KSerializer byteArraySerializer() {
        return ByteArraySerializer.INSTANCE;
    }

    public static final KSerializer charArraySerializer() {
        return CharArraySerializer.INSTANCE;
    }

    public static final KSerializer doubleArraySerializer() {
        return DoubleArraySerializer.INSTANCE;
    }

    public static final KSerializer floatArraySerializer() {
        return FloatArraySerializer.INSTANCE;
    }

    public static final KSerializer intArraySerializer() {
        return IntArraySerializer.INSTANCE;
    }

    public static final KSerializer longArraySerializer() {
        return LongArraySerializer.INSTANCE;
    }

    public static final KSerializer nothingSerializer() {
        return NothingSerializer.INSTANCE;
    }

    public static final KSerializer shortArraySerializer() {
        return ShortArraySerializer.INSTANCE;
    }

    /**
     * Unsigned array variants; their element types have scalar serializers further down and, for
     * UShort, at the top.
     */
    public static final KSerializer uByteArraySerializer() {
        return UByteArraySerializer.INSTANCE;
    }

    public static final KSerializer uIntArraySerializer() {
        return UIntArraySerializer.INSTANCE;
    }

    public static final KSerializer uLongArraySerializer() {
        return ULongArraySerializer.INSTANCE;
    }

    public static final KSerializer uShortArraySerializer() {
        return UShortArraySerializer.INSTANCE;
    }

    /**
     * From here the selectors are companion objects from this package's runtime classes; any
     * companion, even null, yields the same INSTANCE.
     */
    public static final KSerializer booleanSerializer(BooleanCompanionObject companion) {
        return BooleanSerializer.INSTANCE;
    }

    public static final KSerializer byteSerializer(ByteCompanionObject companion) {
        return ByteSerializer.INSTANCE;
    }

    public static final KSerializer charSerializer(CharCompanionObject companion) {
        return CharSerializer.INSTANCE;
    }

    public static final KSerializer doubleSerializer(DoubleCompanionObject companion) {
        return DoubleSerializer.INSTANCE;
    }

    public static final KSerializer floatSerializer(FloatCompanionObject companion) {
        return FloatSerializer.INSTANCE;
    }

    public static final KSerializer intSerializer(IntCompanionObject companion) {
        return IntSerializer.INSTANCE;
    }

    public static final KSerializer longSerializer(LongCompanionObject companion) {
        return LongSerializer.INSTANCE;
    }

    public static final KSerializer shortSerializer(ShortCompanionObject companion) {
        return ShortSerializer.INSTANCE;
    }

    /**
     * String follows the same companion pattern as the primitive types above.
     */
    public static final KSerializer stringSerializer(StringCompanionObject companion) {
        return StringSerializer.INSTANCE;
    }

    /**
     * Duration here is this package's time.Duration, not a Kotlin library type.
     */
    public static final KSerializer durationSerializer(Duration.Companion companion) {
        return DurationSerializer.INSTANCE;
    }

    /**
     * The unsigned scalar getters take companions nested in this package's lang classes, matching
     * uShortSerializer at the top of the class.
     */
    public static final KSerializer uByteSerializer(UByte.Companion companion) {
        return UByteSerializer.INSTANCE;
    }

    public static final KSerializer uIntSerializer(UInt.Companion companion) {
        return UIntSerializer.INSTANCE;
    }

    public static final KSerializer uLongSerializer(ULong.Companion companion) {
        return ULongSerializer.INSTANCE;
    }
}
