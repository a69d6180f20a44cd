package com.seltavel.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.function.Consumer;

/**
 * A running phone number proof. Without a recipient it is a Pc proof (the user sends the code
 * from the phone); with one it is a Mobile proof whose fallback restarts the proof. Client polls
 * the status; resume() asks for another poll, commit() finishes a completed proof.
 */
public class PhoneNumberProofTransactionImpl implements PhoneNumberProofTransaction {
    public final String authCode;
    public final String authKey;
    public final String recipient;
    public final PhoneNumberProofMethod method;
    /**
     * Volatile so the unsynchronized getStatus() sees a value written by setStatus() on another
     * thread.
     */
    public volatile Status status = Status.InProgress;
    /**
     * Public field. getAuthCodeMismatchCount() reads it under the instance lock, so writers should
     * take that lock too.
     */
    public int errorCount;
    private final Date authCodeTime = new Date();
    /**
     * Fixed at construction as now plus deviceAuthTimeout in milliseconds; for example, 180000
     * ends three minutes after creation.
     */
    private final Date timeout = new Date(System.currentTimeMillis() + Config.getInstance().deviceAuthTimeout);
    private final Consumer<PhoneNumberProofTransactionImpl> polling;
    private final Runnable retry;
    private final Runnable finish;

    public PhoneNumberProofTransactionImpl(String authCode, String authKey, Consumer<PhoneNumberProofTransactionImpl> polling, Runnable finish) {
        // A Pc proof has no recipient and no retry, so fallback() only cancels it.
        this(authCode, authKey, null, PhoneNumberProofMethod.Pc, polling, null, finish);
    }

    public PhoneNumberProofTransactionImpl(String authCode, String authKey, String recipient, Consumer<PhoneNumberProofTransactionImpl> polling,
            Runnable retry, Runnable finish) {
        this(authCode, authKey, recipient, PhoneNumberProofMethod.Mobile, polling, retry, finish);
    }

    private PhoneNumberProofTransactionImpl(String authCode, String authKey, String recipient, PhoneNumberProofMethod method,
            Consumer<PhoneNumberProofTransactionImpl> polling, Runnable retry, Runnable finish) {
        this.authCode = authCode;
        this.authKey = authKey;
        this.recipient = recipient;
        this.method = method;
        this.polling = polling;
        this.retry = retry;
        this.finish = finish;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    /** After a mismatched code the proof goes on and is polled again. */
    @Override
    public void resume() {
        setStatus(Status.InProgress);
        // Status is reset first, so the poll starts from InProgress rather than the state that
        // stopped it.
        polling.accept(this);
    }

    @Override
    public void commit() {
        // Does nothing unless the proof is Complete; a cancelled or still running proof never runs
        // finish.
        if (status == Status.Complete) {
            finish.run();
        }
    }

    @Override
    public void cancel() {
        // Only marks the proof. No callback runs, so the poller must notice the status.
        setStatus(Status.Canceled);
    }

    /** A Mobile proof starts over; a Pc proof has nothing to fall back to. */
    @Override
    public void fallback() {
        // Marked Canceled before retry runs, so this proof already reads as cancelled while the
        // new one starts.
        setStatus(Status.Canceled);
        if (retry != null) {
            retry.run();
        }
    }

    @NonNull
    @Override
    public PhoneNumberProofMethod getProofMethod() {
        return method;
    }

    @NonNull
    @Override
    public String getAuthCode() {
        return authCode;
    }

    @NonNull
    @Override
    public Date getAuthCodeTime() {
        return authCodeTime;
    }

    @Nullable
    @Override
    public String getFeedbackNumber() {
        // Null for a Pc proof, which has no recipient.
        return recipient;
    }

    @Override
    public synchronized int getAuthCodeMismatchCount() {
        return errorCount;
    }

    @NonNull
    @Override
    public Date getTimeout() {
        return timeout;
    }
}
