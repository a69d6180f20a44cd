/*
 * Defines a command that carries enable and persistence flags, a creation time, a duration, an
 * integer status and a result. Subclasses supply the type and decide how a result is created and
 * handled. The varargs constructor writes every payload object into a single Java serialization
 * stream and keeps only the digest that DigestUtil.sha1OfBytes returns. equalsPayload then
 * compares two commands by that digest alone.
 */
package com.telsarix.enginesdk;

import com.igaworks.dfinery.internal.crypto.DigestUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class BaseCommand {

	public byte[] payload;
	public boolean enabled;
	public boolean persistent;
	public long createdAt;
	public long duration;
	public int status;

	public CommandResult result;

	public abstract int getType();
	public abstract void handleResult(final CommandResult result);
	public abstract CommandResult createResult();

	public BaseCommand(final boolean enabled, final boolean persistent, final long duration) {
		this.enabled = enabled;
		this.persistent = persistent;
		this.duration = duration;
		this.createdAt = System.currentTimeMillis();
		// With no payload the digest is an empty array, so two such commands of the same class
		// compare equal in equalsPayload, because Arrays.equals on two empty arrays is true.
		this.payload = new byte[0];
		this.result = null;

		setStatus(1);
	}

	public BaseCommand(final boolean enabled, final boolean persistent, final long duration, final Object... payloads) {
		this.enabled = enabled;
		this.persistent = persistent;
		this.duration = duration;
		this.createdAt = System.currentTimeMillis();
		this.result = null;

		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);

			for (Object payload : payloads) {
				// A null element also enters this branch, and its getClass() call then throws
				// NullPointerException, which the generic catch below handles.
				if (!(payload instanceof Serializable)) {
					throw new IllegalArgumentException(payload.getClass() + " is not serializable");
				}
				oos.writeObject(payload);
			}
			// The digest covers the whole stream, so the same objects passed in a different order
			// give a different payload.
			this.payload = DigestUtil.sha1OfBytes(baos.toByteArray());

			setStatus(1);
		} catch (IllegalArgumentException ex) {
			setStatus(0);

			throw ex;
		} catch (Exception e) {
			setStatus(0);
			this.payload = null;
		}
	}

	public boolean equalsPayload(final BaseCommand other) {

		if (null == other) {
			return false;
		}

		// A null payload never matches, not even a command compared with itself.
		if (null == payload || null == other.payload) {
			return false;
		}

		if (!getClass().equals(other.getClass())) {
			return false;
		}

		return Arrays.equals(payload, other.payload);
	}

	public byte[] getPayload() {
		return payload;
	}

	public CommandResult getResult() {
		return result;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getStatus() {
		return status;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setResult(final CommandResult result) {
		this.result = result;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	/**
	 * Pairs an integer code with an optional value; the one-argument constructor leaves the value
	 * null.
	 */
	public static class CommandResult {
		public final int code;
		public final Object value;

		public CommandResult(final int code) {
			this.code = code;
			this.value = null;
		}

		public CommandResult(final int code, final Object value) {
			this.code = code;
			this.value = value;
		}
	}
}
