/*
 * Empty marker interface that JobExecutor implements alongside Executor.
 */
package com.igaworks.dfinery.internal.job;

public interface JobScheduler {
}
